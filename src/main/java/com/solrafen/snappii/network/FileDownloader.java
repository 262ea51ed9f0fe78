package com.solrafen.snappii.network;

import java.io.File;

/**
 * Downloads a file, waiting for it (through the shared AsyncFileDownloader).
 */
public class FileDownloader {

    public static void download(String url, File file) {
        // Blocks the calling thread until the download emits its first item, so it must not run on
        // the main thread.
        AsyncFileDownloader.INSTANCE.download(url, file, HttpClientFactory.createHttpClient()).blockingFirst();
    }
}
