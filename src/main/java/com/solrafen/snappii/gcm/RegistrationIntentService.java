/*
 * Registers the device for push notifications with the app's processor server. start turns token
 * auto-init on and enqueues a job carrying the app GUID, user id and app state. onHandleWork
 * checks those extras, requests the messaging token, and once it arrives posts a
 * registerForNotification form from the SENDER thread. If sending fails, unregister turns
 * auto-init off and deletes the token on a background thread.
 */
package com.solrafen.snappii.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RegistrationIntentService extends JobIntentService {
    // The token listener sends the token with a blocking call, which the main thread may not make.
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    @Override
    protected void onHandleWork(Intent intent) {
        Timber.d("GCM start registration");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Timber.e("extras is null");
            return;
        }
        // Missing extras come back as null so the checks below can reject them.
        final String appGuid = extras.getString("appGuid", null);
        final String userId = extras.getString("userId", null);
        final String appState = extras.getString("appState", null);
        // Only appGuid must be non-empty; userId and appState are checked for null alone, so empty
        // strings pass.
        if (StringUtils.isEmpty(appGuid)) {
            Timber.e("Unable to register for GCM without appGuid");
            return;
        }
        if (userId == null) {
            Timber.e("Unable to register for GCM without userId");
            return;
        }
        if (appState == null) {
            Timber.e("Unable to register for GCM without appState");
            return;
        }

        // Read here so the listener can pass it to unregister if sending fails.
        String gcmDefaultSenderId = getString(R.string.gcm_defaultSenderId);
        // The token arrives asynchronously, so this method returns before the server is contacted
        // and the send runs later on SENDER.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(SENDER, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Timber.w("Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Timber.d("Refreshed token: %s", token);

                        try {
                            sendRegistrationToServer(token, appGuid, userId, appState);

                        } catch (Exception e) {
                            Timber.e(e, "Failed to complete token refresh");
                            // Any exception from sending, including a network failure, leads to
                            // the token being deleted.
                            unregister(RegistrationIntentService.this, gcmDefaultSenderId);
                        }
                    }
                });
    }

    /**
     * The call is blocking and throws IOException on network failure; the response is only closed,
     * which releases its connection.
     */
    private void sendRegistrationToServer(String token, String guid, String userId, String appState) throws IOException {
        String deviceId = Utils.getDeviceId();
        String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
        String appPackageName = getPackageName();
        Timber.i("On register notification (new API): appId=" + appPackageName + ", deviceId=" + deviceId);

        final FormBody requestBody = new FormBody.Builder()
                .add("cmd", "registerForNotification")
                .add("appId", appPackageName)
                .add("userId", userId)
                .add("deviceId", deviceId)
                .add("deviceToken", token)
                .add("platform", Integer.toString(2))
                .add("appGUID", guid)
                .add("tokenEmittingSystem", "FCM")
                .add("appState", appState)
                .build();
        // parse returns null for an unusable URL, which makes building the request fail and
        // reaches the listener's catch, unregistering.
        HttpUrl httpUrl = HttpUrl.parse(processorUrl);
        OkHttpClient client = HttpClientFactory.createHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(httpUrl)
                .build();
        // Logs the current time in milliseconds followed directly by the encoded form, such as
        // "cmd=registerForNotification&appId=...".
        Timber.d("--> " + System.currentTimeMillis() + formBodyToString(requestBody));
        Response response = client.newCall(request).execute();
        if (response != null) {
            response.close();
        }
    }


    public static void unregister(Context context, final String senderId) {
        Timber.d("Unregister notifications from " + senderId);

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Auto-init is turned off before deletion so no new token is generated on its own; start
        // turns it back on.
        messaging.setAutoInitEnabled(false);
        // deleteToken is called on a new thread, and its completion is only logged.
        new Thread(() -> {
            try {
                messaging.deleteToken()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Timber.e("FCM token deleted");
                            } else {
                                Timber.e("FCM token deletion error");
                            }
                        });
            } catch (Exception e) {
                Timber.e(e);
            }
        }).start();
    }

    public static void start(Context context, String appGuid, String userId, String appState) {
        // Undoes the auto-init switch-off that unregister performs.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("appGuid", appGuid);
        intent.putExtra("appState", appState);
        intent.putExtra("userId", userId);

        // JobIntentService expects the same job id on every enqueue for this class.
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, 1026, intent);
    }

    /**
     * Joins each encoded name=value pair with "&" in form order, with no leading separator; for
     * example, two fields give "a=1&b=2".
     */
    private String formBodyToString(FormBody formBody) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < formBody.size(); i++) {
            stringBuilder.append(i > 0 ? "&" : "");
            stringBuilder.append(formBody.encodedName(i));
            stringBuilder.append("=");
            stringBuilder.append(formBody.encodedValue(i));
        }
        return stringBuilder.toString();
    }
}
