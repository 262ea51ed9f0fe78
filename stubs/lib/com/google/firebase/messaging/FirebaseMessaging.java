// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging, not served here): this
// install's registration token, kept in the app's preferences until it is deleted (a new one is
// made when it is asked for again), and the auto-init flag. deliver() plays FCM's part of a
// send: a data message sent to this install's current token is handed to the app's messaging
// service (the service declared for com.google.firebase.MESSAGING_EVENT); one sent to another
// or a deleted token is refused, as FCM refuses an unregistered token.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {

    static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Firebase finds the app through its init provider; the stand-in asks Android for the running
     * application.
     */
    public static FirebaseMessaging getInstance() {
        try {
            return new FirebaseMessaging((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    private synchronized String currentToken(boolean make) {
        String token = prefs().getString("token", null);
        if (token == null && make) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("token", token).commit();
        }
        return token;
    }

    public Task<String> getToken() {
        // Already complete here and never fails, unlike FCM's task, which completes later and can
        // fail.
        return Tasks.forResult(currentToken(true));
    }

    public Task<Void> deleteToken() {
        prefs().edit().remove("token").commit();
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) {
        prefs().edit().putBoolean("autoInit", enabled).commit();
    }

    public boolean isAutoInitEnabled() {
        // The manifest's firebase_messaging_auto_init_enabled setting is not read here, unlike
        // FCM; unset means true.
        return prefs().getBoolean("autoInit", true);
    }

    /**
     * Sends a data message to the install with that token: true when it was handed to the app's
     * messaging service, false when the token is not this install's current one.
     */
    public boolean deliver(String token, Map<String, String> data) {
        if (token == null || !token.equals(currentToken(false))) {
            return false;
        }
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        intent.setClassName(context, services.get(0).serviceInfo.name);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
        return true;
    }
}
