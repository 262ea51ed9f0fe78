package com.solrafen.snappii.asynctask;

import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SharedReport;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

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

    public File load() throws IOException {
        String name = keepName && report.name != null ? report.name : appDbId + "_" + formName + "_" + System.currentTimeMillis();
        File file = InternalStorageProvider.getInstance().getAppStorage().reports().newFile(name.replaceAll("[^\\w.-]", "_"));
        try (Response response = HttpClientFactory.createHttpClient().newCall(new Request.Builder().url(report.url).build()).execute();
             OutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful()) {
                throw new IOException("Report " + report.url + ": " + response.code());
            }
            IOUtils.copy(response.body().byteStream(), out);
        }
        return file;
    }
}
