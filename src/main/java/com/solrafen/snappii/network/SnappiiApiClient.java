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

    /**
     * Each subscription makes a new blocking call on the subscribing thread; callers choose that
     * thread with subscribeOn.
     */
    public <R> Single<R> execute(BaseApiRequest<R> request) {
        // A call disposed while it runs is interrupted; its failure then has no one to tell.
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(NewSnappiiRequestor.getSharedInstance().execute(request));
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }
}
