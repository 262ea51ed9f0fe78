package com.solrafen.snappii.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    /**
     * One client for the whole app: connects give up after 30 seconds, and reads after 60 seconds
     * without data.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * A client for the app's calls; all share one connection pool.
     */
    public static OkHttpClient createHttpClient() {
        return CLIENT;
    }
}
