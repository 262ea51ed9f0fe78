/*
 * After a form submit, gathers the reports attached to the action results and, depending on the
 * report's sharing mode, asks the user or directly downloads them. Downloads run one after another
 * on a background thread while a progress dialog is shown, and each file can then be opened in an
 * external viewer picked from a chooser. The dialogs, the download and the viewer all work on the
 * same sharedReports list filled by handleResults.
 */
package com.solrafen.snappii.submit.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.asynctask.ReportDownloader;
import com.solrafen.snappii.submit.Report;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.ui.activities.BaseSplashScreen;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VisibleReportHandler implements SharedReportHandler {
    private ProgressDialog dlg;
    /**
     * Rebuilt on every handleResults call and read later by downloadReports, which may run after a
     * dialog button is pressed.
     */
    private List<SharedReport> sharedReports;
    private final Context context;
    private Report report;

    public VisibleReportHandler(Context context, Report report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public void handleResults(List<ActionResult> results) {
        sharedReports = new ArrayList<>();
        for (ActionResult result : results) {
            // Results without reports, or with an empty report list, add nothing.
            if (!result.hasReports() || result.getReports().isEmpty()) {
                continue;
            }
            sharedReports.addAll(result.getReports());
        }

        // The downloadReports argument says whether each file is also opened; BY_INPUT_CHOICE
        // downloads only when the input is selected, and a mode not listed here does nothing.
        switch (report.sharingMode) {
            case BY_USER_CHOICE:
                showChooseReportActionDialog(this::downloadReports);
                break;
            case SAVE_OPTIONAL_VIEW:
                showOkViewReportActionDialog(this::downloadReports);

                break;
            case ALWAYS:
                downloadReports(true);
                break;
            case SAVE:
                downloadReports(false);
                break;
            case BY_INPUT_CHOICE:
                if (report.isInputSelected) {
                    downloadReports(true);
                }
                break;
        }
    }

    /**
     * Receives the user's dialog choice as whether the downloaded reports should also be opened.
     */
    interface Callback {
        void onDownload(boolean needShow);
    }


    private void showOkViewReportActionDialog(final Callback callback) {
        // OK saves the reports without opening them, while View saves and opens them.
        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("formSubmissionSuccessMessage"))
                .setTitle(Utils.getLocalString("formSubmissionTitle"))
                .setPositiveButton(Utils.getLocalString("okButton", "OK"),
                        (di, i) -> callback.onDownload(false)
                )
                .setNeutralButton(Utils.getLocalString("viewButton", "View"),
                        (di, i) -> callback.onDownload(true)
                )
                .show();
    }

    private void showChooseReportActionDialog(final Callback callback) {
        CharSequence[] items = {Utils.getLocalString("viewAndSaveReport", "View and save"), Utils.getLocalString("justSaveReport", "Just save"),
                Utils.getLocalString("nothingDoWithReport", "Nothing")};

        new AlertDialog.Builder(context)
                .setTitle(report.reportDialogTitle)
                .setSingleChoiceItems(items, /*selected*/0, null)
                .setPositiveButton(Utils.getLocalString("okButton", "Ok"), (di, i) -> {
                    int selectedPosition = ((AlertDialog) di).getListView().getCheckedItemPosition();
                    // Position 0 saves and opens, 1 only saves, and 2 ("Nothing") closes the
                    // dialog without any download.
                    if (selectedPosition == 0) {
                        callback.onDownload(true);
                    } else if (selectedPosition == 1) {
                        callback.onDownload(false);
                    }
                    di.dismiss();
                }).show();
    }

    private void downloadReports(final boolean needShow) {
        final int appDbId = SnappiiApplication.getConfig().getAppDbId();
        showProgress();

        // concatMap downloads the reports one at a time in list order on the io scheduler and
        // delivers each file on the main thread.
        Observable
                .fromIterable(sharedReports)
                .concatMap(report -> {
                    // The lambda parameter shadows the field, so the qualified reference is needed
                    // to reach the handler's report for its form name.
                    final ReportDownloader downloader = new ReportDownloader(report, true, VisibleReportHandler.this.report.formName, appDbId);
                    final File file = downloader.load();
                    return Observable.just(new ReportResult(report.type.getValue(), file));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ReportResult>() {
                    @Override
                    public void onNext(ReportResult value) {
                        // Each file is offered for viewing as soon as its own download finishes,
                        // not after all of them.
                        if (needShow) viewReport(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download hides the progress and tells the user; the remaining
                        // reports are not loaded.
                        Timber.e(e, "Report download failed");
                        hideProgress();
                        Toast.makeText(context, Utils.getLocalString("reportLoadingError", "The report could not be loaded"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // The progress dialog is hidden only after every report has been emitted,
                        // or in onError.
                        hideProgress();
                    }
                });
    }

    private void showProgress() {
        // The dialog is created once and reused on later downloads.
        if (dlg == null) {
            dlg = ProgressDialog.show(context, "", Utils.getLocalString("loadingLabel"), true);
        } else {
            dlg.show();
        }
    }

    private void hideProgress() {
        // A failure while dismissing is only logged, so it cannot stop the download callbacks.
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {
            Timber.e(e, "onPostExecute");
        }
    }

    private void viewReport(ReportResult result) {
        if (!filterAppAndShowChooser(result)) {
            Timber.e("No viewers");
            Toast.makeText(context, "No viewers", Toast.LENGTH_LONG).show();
        }
    }

    private boolean filterAppAndShowChooser(ReportResult result) {
        // Builds one ACTION_VIEW intent per installed viewer package, leaving out this app's own
        // splash activity, and returns false when no other viewer remains.
        Uri uri = FileUtils.convertUriForFileProvider(context, result.file);
        List<Intent> userTargetedShareIntents = new ArrayList<>();

        Intent resolutionIntent = new Intent(android.content.Intent.ACTION_VIEW);
        resolutionIntent.setDataAndType(uri, result.type);
        // Viewers receive the file through a content Uri, so each intent must grant read
        // permission on it.
        resolutionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(resolutionIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo.name.equals(BaseSplashScreen.class.getName())) {
                    continue;
                }
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, result.type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                userTargetedShareIntents.add(intent);
            }
            if (userTargetedShareIntents.isEmpty()) {
                return false;
            }
        } else {
            return false;
        }

        // The first intent becomes the chooser's main target and the rest are added as extra
        // initial choices, so every found viewer appears.
        Intent chooserIntent = Intent.createChooser(userTargetedShareIntents.remove(0), "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, userTargetedShareIntents.toArray(new Parcelable[userTargetedShareIntents.size()]));
        context.startActivity(chooserIntent);
        return true;
    }

    /**
     * Pairs a downloaded file with the MIME type string used to find a viewer for it.
     */
    static class ReportResult {
        String type;
        File file;

        ReportResult(String type, File file) {

            this.type = type;
            this.file = file;
        }
    }
}
