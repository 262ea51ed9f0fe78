/*
 * Turns a common push into a tappable, auto-cancelling notification on the PUSH channel, with the
 * payload as its text and an optional image loaded from imageUrl. Any exception, including the one
 * thrown when an empty payload makes build() return null, is logged and the notification is
 * dropped.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;

import timber.log.Timber;

public class CommonPush extends AbstractCommonPush {
    @Override
    public void sendNotification(Context context, String id, String payload, String url, String imageUrl, long appId, String appName, String appType) {
        try {
            PendingIntent pendingIntent = getContentIntent(context, id, payload, url, imageUrl, appId, null, appType);
            Bitmap bitmap = loadImage(context, imageUrl);

            // From Android 7.0 (API 24) the title is left null, so SnappiiNotification uses its
            // custom layout with only the message; older versions show appName as the title.
            String notificationTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? null : appName;
            new SnappiiNotification.Builder(context, NotificationChannelType.PUSH)
                    .setSmallIconId(R.drawable.ic_notification)
                    .setTitle(notificationTitle)
                    .setMessage(payload)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setCustomImage(bitmap)
                    .build()
                    .show(context);
        } catch (Exception e) {
            Timber.e(e, "Common notification");
        }

    }
}
