/*
 * Creates and looks up notification channels, picks notification ids and loads notification
 * images. getActiveChannelID returns the channel id for a type, creating the channel with the
 * system the first time it is missing; the four builder methods fix each channel's name resource
 * and importance. getNotificationId gives service and offline-submit notifications fixed ids, so
 * each new one replaces the previous, while other types get a fresh id from the generator. The
 * channel classes need API level 26, which isNotificationChannelSupported lets callers check
 * first.
 */
package com.solrafen.snappii.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;

import com.bumptech.glide.Glide;
import com.oreilly_build.oreilly_build.R;

import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class NotificationHelper {

    static String getActiveChannelID(Context context, NotificationChannelType channelType) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = channelType.getValue();
        // The manager returns null for an id that has not been created, which is the only case
        // that builds a channel.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            Timber.d("Create new channel = %s", channelId);

            switch (channelType) {
                case DEFAULT:
                    channel = getDefaultChannel(context);
                    break;
                case PUSH:
                    channel = getPushChannel(context);
                    break;
                case OFFLINE_SUBMIT:
                    channel = getOfflineSubmitChannel(context);
                    break;
                case SERVICE:
                    channel = getServiceChannel(context);
                    break;
                // Unlisted types fall back to the default channel, whose id is the one returned.
                default:
                    channel = getDefaultChannel(context);
                    channelId = channel.getId();
            }

            // Registration happens once per missing id; later calls for that type just return the
            // id.
            notificationManager.createNotificationChannel(channel);

        }
        return channelId;
    }

    static NotificationChannel getPushChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(
                NotificationChannelType.PUSH.getValue(),
                context.getResources().getString(R.string.push_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        // Only the push channel shows a badge and hides notification content on a secure lock
        // screen.
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return notificationChannel;
    }

    static NotificationChannel getDefaultChannel(Context context) {
        return new NotificationChannel(
                NotificationChannelType.DEFAULT.getValue(),
                context.getResources().getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
    }

    static NotificationChannel getOfflineSubmitChannel(Context context) {
        return new NotificationChannel(
                NotificationChannelType.OFFLINE_SUBMIT.getValue(),
                context.getResources().getString(R.string.offline_submit_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * The service channel uses default importance, one step below the high importance of the
     * others, so its notifications do not pop up over the screen.
     */
    static NotificationChannel getServiceChannel(Context context) {
        return new NotificationChannel(NotificationChannelType.SERVICE.getValue(),
                context.getResources().getString(R.string.service_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    static int getNotificationId(Context context, NotificationChannelType channelType) {
        int id = 0;
        switch (channelType) {
            case SERVICE:
                id = 100;
                break;

            case OFFLINE_SUBMIT:
                id = 101;
                break;

            case DEFAULT:
            default:
                // Default and any unlisted type take a new generated id, so these notifications
                // stack instead of replacing each other.
                id = NotificationIdGenerator.nextID(context);
        }

        return id;
    }

    public static boolean isNotificationChannelSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static Bitmap loadNormalImage(Context context, String urlImageToLoad) throws ExecutionException, InterruptedException {
        // Converts 64 density-independent pixels to pixels for this screen; for example, a density
        // of 3.0 gives a 192 by 192 image.
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());

        // get blocks the calling thread until the bitmap is loaded or loading fails; the
        // application context keeps the load from being tied to a short-lived screen.
        return Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(urlImageToLoad)
                .submit(imageSize, imageSize)
                .get();
    }
}
