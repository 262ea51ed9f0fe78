/*
 * load picks a file name, creates that file in the app's reports storage, downloads the report's
 * URL into it and returns the file. The download runs on the calling thread.
 */
package com.solrafen.snappii.asynctask;

import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SharedReport;

import java.io.File;

/**
 * Downloads a report of a submission into the app's reports folder, named after the form.
 */
public class ReportDownloader {
    private final SharedReport report;
    private final boolean keepName;
    private final String formName;
    private final int appDbId;

    public ReportDownloader(SharedReport report, boolean keepName, String formName, int appDbId) {
        this.report = report;
        this.keepName = keepName;
        this.formName = formName;
        this.appDbId = appDbId;
    }

    public File load() {
        // The report's own name is used only when keepName is set and the name is non-null;
        // otherwise the name looks like 12_Inspection_<millis>.
        String name = keepName && report.name != null ? report.name : appDbId + "_" + formName + "_" + System.currentTimeMillis();
        // Any character other than an ASCII letter, digit, underscore, dot or dash becomes an
        // underscore, so "My form" becomes "My_form".
        File file = InternalStorageProvider.getInstance().getAppStorage().reports().newFile(name.replaceAll("[^\\w.-]", "_"));
        FileDownloader.download(report.url, file);
        return file;
    }
}
