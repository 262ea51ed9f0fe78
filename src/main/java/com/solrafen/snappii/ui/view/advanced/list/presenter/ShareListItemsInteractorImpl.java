/*
 * Sends selected list items to the server through requestor.sendDataItemsPDF. makePdf sets the
 * last flag to false, takes the returned string as a URL and downloads it into the downloads cache
 * as the report name plus an extension. sendPdf sets the flag to true and only signals completion.
 * Report names come from the control's report file name with user tags and then device tags
 * replaced. Both paths do blocking network work inside create, so the subscriber chooses the
 * thread.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.google.common.collect.Lists;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class ShareListItemsInteractorImpl {

    private AdvancedControl control;

    public ShareListItemsInteractorImpl(AdvancedControl control) {
        this.control = control;
    }

    public Single<File> makePdf(Collection<DatasourceItem> itemsToSend, DataSource dataSource, NewSnappiiRequestor requestor) {
        return requestServerToMakePdf(itemsToSend, requestor);
    }

    public Completable sendPdf(Collection<DatasourceItem> itemsToSend, DataSource dataSource, NewSnappiiRequestor requestor) {
        return requestServerToSendPdf(itemsToSend, requestor);
    }

    private Single<File> requestServerToMakePdf(Collection<DatasourceItem> itemsToSend, NewSnappiiRequestor requestor) {
        // The name is computed once, when the Single is built, so the same name goes to the server
        // and to the downloaded file.
        String reportName = prepareReportName();
        return Single.<String>create(emitter -> {
            try {
                // Guava's Lists.newArrayList copies the collection into a new ArrayList before it
                // is sent.
                String reportUrl = requestor.sendDataItemsPDF(Lists.newArrayList(itemsToSend), control, reportName, false);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(reportUrl);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).flatMap(url -> getReportFile(reportName, url));
    }

    private Single<File> getReportFile(String reportName, String url) {
        return Single.create(emitter -> {
            String fileExtension = FileUtils.getFileExtension(url);
            // When the URL yields no extension the file is saved as PDF, so a report named
            // "Orders" becomes "Orders.pdf".
            String extension = StringUtils.isEmpty(fileExtension) ? "pdf" : fileExtension;
            try {
                // newCachedFile gets the name with the extension, so reports with the same name
                // end up at the same cache name.
                File reportFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(reportName + "." + extension);
                FileDownloader.download(url, reportFile);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(reportFile);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    private String prepareReportName() {
        String reportName = control.getReportFileName();
        // An empty or null name is returned unchanged; otherwise user tags are replaced before
        // device tags.
        if (StringUtils.isNotEmpty(control.getReportFileName())) {
            reportName = UserLoginInfo.replaceUserTags(reportName, SnappiiApplication.getInstance().getUserInfo());
            reportName = Utils.replaceDeviceTags(reportName);
        }
        return reportName;
    }

    private Completable requestServerToSendPdf(Collection<DatasourceItem> itemsToSend, NewSnappiiRequestor requestor) {
        return Completable.create(emitter -> {
            // Unlike makePdf, the name is computed at subscription time, so each subscription uses
            // the current user and device values.
            String reportName = prepareReportName();
            try {
                // Only success or an exception matters here; the returned string is discarded.
                requestor.sendDataItemsPDF(Lists.newArrayList(itemsToSend), control, reportName, true);
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }


}
