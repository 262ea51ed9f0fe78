/*
 * Handles a push announcing a new app version. It parses the app ID, version, branch and name from
 * the data. Only if they match the app module currently loaded does it show an update notification
 * and post a sticky new-version event. The notification's action restarts the app through the
 * module's app restarter with a request to load the update.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen.snappii.utils.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UpdatePush implements PushMessage {

    @Override
    public void process(Context context, Map<String, String> data) {
        try {
            // A missing or non-numeric appId or appVersion throws NumberFormatException, which the
            // catch below logs, so nothing is shown.
            long appId = Long.parseLong(data.get("appId"));
            ConfigVersion appVersion = new ConfigVersion(Long.parseLong(data.get("appVersion")));
            boolean isDev = "dev".equals(data.get("appType"));
            // Branch codes: "dev" maps to 0, and any other appType, including a missing one, maps
            // to 2; the module side maps app state "2" to 2 and anything else to 0. For example,
            // appType "dev" with app state "1" gives 0 and 0, which is a match.
            int appType = isDev ? 0 : 2;
            String appName = data.get("appName");
            SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
            // With no loaded module, the push is ignored.
            if (module != null) {
                int moduleBranch = "2".equals(module.getConfig().getAppState()) ? 2 : 0;
                boolean isSameApp = module.getAppId() == appId;
                boolean isSameBranch = appType == moduleBranch;

                if (isSameApp && isSameBranch) {
                    sendNotification(context, appId, appVersion, appType, appName);
                    sendEvent(appId, appVersion, appType, appName);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void sendNotification(Context context, long appId, ConfigVersion appVersion, int appType, String appName) {
        Timber.d("appId: %d App type: %s %s", appId, appType, appVersion);

        PendingIntent pendingIntent = createUpdateAppPendingIntent(context, appId, appType);
        NotificationCompat.Action action = new NotificationCompat.Action(0, context.getResources().getString(R.string.okButtonNewVersionAppNotification), pendingIntent);
        new SnappiiNotification.Builder(context, NotificationChannelType.SERVICE)
                .setTitle(Utils.getLocalString(context, "refreshNotificationAlertMessage", R.string.refreshNotificationAlertMessage, appName))
                .setMessage(Utils.getLocalString(context, "refreshNotificationDialogMessage", R.string.refreshNotificationDialogMessage, appName))
                .addAction(action)
                .setAutoCancel(true)
                .build()
                .show(context);
    }

    /**
     * Builds an AppLoadRequest flagged as an update with the branch preselected, and wraps the
     * restart intent in a PendingIntent.
     */
    private static PendingIntent createUpdateAppPendingIntent(Context context, long appId, int appType) {
        AppLoadRequest request = new AppLoadRequest(appId, appType);
        request.setUpdateState(1);
        request.setBranchSelected(true);
        request.setNotCheckUpdate(false);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
        // FLAG_ONE_SHOT lets the new one fire once.
        return PendingIntent.getActivity(context, 0, ((SnappiiApplication) context.getApplicationContext()).getAppModule().getAppRestarter().forceStart(context, request), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * postSticky keeps the last event, so subscribers that register later still receive it.
     */
    private void sendEvent(long appId, ConfigVersion appVersion, int appType, String appName) {
        EventBus.getDefault().postSticky(new BusMessages.NewVersionAppEvent(appId, appType, appVersion, appName));
    }
}
