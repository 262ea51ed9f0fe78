package com.solrafen.snappii.network;

import com.solrafen.snappii.network.commands.BaseApiRequest;

import io.reactivex.Single;

/**
 * The API's calls as Rx Singles; a call runs when the Single is subscribed to.
 */
public class SnappiiApiClient {

    private static final SnappiiApiClient INSTANCE = new SnappiiApiClient();

    public static SnappiiApiClient getInstance() {
        return INSTANCE;
    }

    public <R> Single<R> execute(BaseApiRequest<R> request) {
        return Single.fromCallable(() -> NewSnappiiRequestor.getSharedInstance().execute(request));
    }
}
