/*
 * Resolves a form report row to a local file. A row whose raw values hold "isComplete" with any
 * value other than "true" first gets a report link from the server. That link is stored in the row
 * as reportUrl, together with isComplete "true" and an empty localPath, and is then downloaded.
 * Any other row reuses its localPath when that file exists and otherwise downloads reportUrl. Each
 * step is a Single doing blocking work inside create, so the subscriber picks the thread. The
 * download writes the file path back into the row and into data source -1, so the next call finds
 * the file locally.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;

import io.reactivex.Single;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FormReportListInteractorImpl implements FormReportListInteractor {

    @Override
    public Single<File> getReport(DatasourceItem reportItem, NewSnappiiRequestor requestor) {

        // Boolean.parseBoolean returns false for null and for any text except "true" in any case.
        // So {"isComplete":"false"} needs a link, while a row without the key counts as complete.
        boolean needGetReportLink = reportItem.getRawValues().containsKey("isComplete")
                && !Boolean.parseBoolean((String) reportItem.getRawValues().get("isComplete"));

        if (!needGetReportLink) {
            return Single.just(reportItem).flatMap(item -> {
                String localPath = (String) item.getRawValues().get("localPath");
                // A blank path or a file that no longer exists falls back to downloading
                // reportUrl.
                if (StringUtils.isNotBlank(localPath) && FileUtils.isFileExists(localPath)) {
                    return Single.just(new File(localPath));
                } else {
                    return downloadReport((String) reportItem.getRawValues().get("reportUrl"), item);
                }
            });
        }
        // Runs link, save and download in that order; an error in any step skips the rest and
        // reaches the subscriber.
        return getReportLink(reportItem, requestor)
                .flatMap(url -> saveReportLink(url, reportItem)
                        .flatMap(fileUrl -> downloadReport(fileUrl, reportItem)));
    }


    private Single<String> getReportLink(DatasourceItem reportItem, NewSnappiiRequestor requestor) {
        return Single.create(emitter -> {
            String reportId = (String) reportItem.getRawValues().get("reportId");
            try {
                String reportLink = requestor.getReportLink(reportId);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(reportLink);
                }
            } catch (Exception e) {
                // Errors are emitted only while subscribed, because RxJava sends errors emitted
                // after disposal to its global error handler.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    private Single<String> saveReportLink(String url, DatasourceItem reportItem) {
        return Single.create(emitter -> {
            try {
                // Uses the same data source id, -1, that the update below writes to.
                DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(-1);
                DataSourceUtils.fillDataSourceItem(dataSource, reportItem, "reportUrl", url);
                DataSourceUtils.fillDataSourceItem(dataSource, reportItem, "isComplete", String.valueOf(true));
                // Clearing localPath means a file cached before the link was fetched is no longer
                // taken as this report's copy.
                DataSourceUtils.fillDataSourceItem(dataSource, reportItem, "localPath", "");
                DataSourceManager.getInstance().update(-1, reportItem.getPrimaryKey(), reportItem.getRawValues(), false);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(url);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    private Single<File> downloadReport(String reportUrl, DatasourceItem reportItem) {
        return Single.create(emitter -> {
            try {
                // The cached file in the reports storage is named after the report URL.
                File report = InternalStorageProvider.getInstance().getAppStorage().reports().newCachedFile(reportUrl);
                FileDownloader.download(reportUrl, report);
                // If the subscriber has gone after the download, the row is left without the new
                // localPath even though the file is on disk.
                if (emitter.isDisposed()) return;
                // The caller's reportItem is mutated as well.
                DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(-1);
                DataSourceUtils.fillDataSourceItem(dataSource, reportItem, "localPath", report.getPath());
                DataSourceManager.getInstance().update(-1, reportItem.getPrimaryKey(), reportItem.getRawValues(), false);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(report);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
