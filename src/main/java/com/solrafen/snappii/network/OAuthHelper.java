/*
 * Finds the OAuth data source a form needs, starts the consent flow and reports whether access was
 * granted. startOAuth posts the start command through SnappiiApiClient and, on the main thread,
 * opens the returned URL with an ACTION_VIEW intent. verifyOnReturn then watches the calling
 * activity through application-wide lifecycle callbacks. Once that activity has paused and
 * resumed, it unregisters and calls NewSnappiiRequestor.verifyOAuth, and any answer other than
 * "True" reaches the handler as an error.
 */
package com.solrafen.snappii.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.commands.StartOAuthCommand;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gives the app access to a data source that needs the user's OAuth consent: the server gives
 * the provider's page, the browser shows it, and when the user comes back to the app the
 * server is asked whether access was given.
 */
public class OAuthHelper {

    /**
     * The first data source of the form that needs OAuth; null when none does.
     */
    public static Integer getOAuthDatasourceId(Control control) {
        // Only a UniversalForm lists connected data sources; any other control gives null.
        if (!(control instanceof UniversalForm)) {
            return null;
        }
        // The list's order decides which source is chosen when several need OAuth; ids missing
        // from the config are skipped.
        for (Integer dataSourceId : ((UniversalForm) control).getConnectedDatasources()) {
            DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
            if (dataSource != null && dataSource.isOAuth()) {
                return dataSourceId;
            }
        }
        return null;
    }

    public static void startOAuth(int dataSourceId, Integer consumerId, Context context, AsyncHandler<String> handler) {
        StartOAuthCommand command = new StartOAuthCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setDataSourceId(dataSourceId)
                .setConsumerId(consumerId)
                .setUserId(SnappiiApplication.getInstance().getUserInfo().getID())
                .setDeviceId(Utils.getDeviceId())
                .buildCommand();
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // context must be an Activity, since it is cast to one for the return check.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl())));
                    // Registered right after startActivity: both run on the main thread, so the
                    // pause that leaving causes is dispatched only after this returns and is still
                    // seen.
                    verifyOnReturn((Activity) context, dataSourceId, handler);
                }, error -> handler.onError(error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    private static void verifyOnReturn(Activity activity, int dataSourceId, AsyncHandler<String> handler) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity paused) {
                // Set once this activity pauses and never cleared; pauses of other activities
                // leave it as it is.
                left |= paused == activity;
            }

            @Override
            public void onActivityResumed(Activity resumed) {
                // A resume of another activity, or of this one before it has paused, is ignored.
                if (resumed != activity || !left) {
                    return;
                }
                // Unregistered first, so a later resume does not ask the server a second time.
                application.unregisterActivityLifecycleCallbacks(this);
                NewSnappiiRequestor.getSharedInstance().verifyOAuth(dataSourceId, new AsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Only the exact text "True" counts; "true", "False" or an empty answer
                        // become an error with a localized message.
                        if ("True".equals(result)) {
                            handler.onSuccess(result);
                        } else {
                            handler.onError(new Exception(Utils.getLocalString("OAuthNotGranted", "Access to the data was not given")));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.onError(e);
                    }
                });
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // If the activity is destroyed before it comes back, the watch ends and the
                // handler is never called.
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
