/*
 * Wraps an Android notification built from a fluent Builder and posts or removes it through the
 * system NotificationManager. Callers set values on Builder and call build(), which turns them
 * into a NotificationCompat.Builder on a channel chosen by NotificationChannelType and fetches an
 * ID from NotificationHelper. They then call show() and later cancel() on the result. The isShown
 * flag links those two calls, so one instance posts at most once until it is cancelled.
 */
package com.solrafen.snappii.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.oreilly_build.oreilly_build.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds a configured NotificationCompat.Builder and the ID it is posted under; instances come only
 * from Builder.build(), since the constructor is private.
 */
public class SnappiiNotification {
    private NotificationCompat.Builder mBuilder;
    private boolean isShown = false;
    private int notificationID;

    private SnappiiNotification(NotificationCompat.Builder builder, int notificationID) {
        this.mBuilder = builder;
        this.notificationID = notificationID;
    }

    /**
     * Builds the notification from mBuilder and posts it; repeated calls do nothing while isShown
     * is true, and nothing happens if the system service is unavailable.
     */
    public void show(Context context) {
        Timber.d("Show notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isShown && notificationManager != null) {
            notificationManager.notify(notificationID, mBuilder.build());
            isShown = true;
        }
    }

    /**
     * Removes the notification by its ID and clears isShown, so a later show() posts it again; the
     * flag is cleared even when no NotificationManager is returned.
     */
    public void cancel(Context context) {
        Timber.d("Cancel notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationID);
        }
        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Collects settings through chained setters; none take effect until build(), which reads them
     * all in one pass.
     */
    public static class Builder {
        private final Context context;
        private final NotificationChannelType channelType;

        private String title = null;
        private String message = null;
        private Uri sound = null;
        private Bitmap customImage;

        boolean isAutoCancel = false;
        private boolean isOngoing;
        boolean isShowWhen = false;
        boolean showIndeterminateProgress = false;

        private int smallIconId = R.drawable.ic_notification;
        private PendingIntent contentIntent = null;
        /**
         * Actions are added to the notification in the order addAction() was called.
         */
        public ArrayList<NotificationCompat.Action> notificationActions = new ArrayList<NotificationCompat.Action>();
        private int accentColor = 0;

        /**
         * Sound and vibration defaults are applied to every built notification.
         */
        private int notificationDefaults = NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE;

        public Builder(Context context, NotificationChannelType channelType) {
            this.context = context;
            this.channelType = channelType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            isOngoing = ongoing;
            return this;
        }

        public Builder showIndeterminateProgress() {
            showIndeterminateProgress = true;
            return this;
        }

        public Builder setAutoCancel(boolean cancel) {
            isAutoCancel = cancel;
            return this;
        }

        public Builder addAction(NotificationCompat.Action action) {
            notificationActions.add(action);
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setSmallIconId(int smallIconId) {
            this.smallIconId = smallIconId;
            return this;
        }

        public Builder setCustomImage(Bitmap bitmap) {
            this.customImage = bitmap;
            return this;
        }

        /**
         * Returns null when context is null or message is null or empty, so callers chaining
         * show() directly on the result throw in that case.
         */
        public SnappiiNotification build() {
            if (context == null || StringUtils.isEmpty(message)) return null;

            NotificationCompat.Builder builder = createNotificationBuilder(context, channelType);

            // The timestamp is taken at build time, not when show() runs.
            builder.setSmallIcon(smallIconId)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(isAutoCancel)
                    .setDefaults(notificationDefaults)
                    .setShowWhen(isShowWhen)
                    .setWhen(Calendar.getInstance().getTimeInMillis());
            if (isOngoing) {
                builder.setOngoing(true);
            }
            // With no sound set, the app's own raw resource named notification is used, addressed
            // by an android.resource URI built from the package name.
            if (sound != null) {
                builder.setSound(sound);
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification"));
            }

            // Zero max and zero progress with the indeterminate flag give a moving bar with no
            // fill level.
            if (showIndeterminateProgress) {
                builder.setProgress(0, 0, true);
            }
            for (NotificationCompat.Action action : notificationActions) {
                builder.addAction(action);
            }
            // Without a title the message is shown in a custom layout
            if (title == null) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view_normal);
                remoteViews.setTextViewText(R.id.notification_msg, message);
                // The image view is made visible only when a bitmap is supplied; otherwise it
                // keeps the visibility set in the layout.
                if (customImage != null) {
                    remoteViews.setImageViewBitmap(R.id.notification_img, customImage);
                    remoteViews.setViewVisibility(R.id.notification_img, View.VISIBLE);
                }
                // DecoratedCustomViewStyle keeps the system header and icon around the custom
                // layout.
                builder.setCustomContentView(remoteViews)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            } else {
                builder.setContentTitle(title)
                        .setLargeIcon(customImage)
                        .setContentText(message);
            }

            // On systems without channels, importance is set per notification instead; the listed
            // channel types get PRIORITY_HIGH and any other type keeps the default priority.
            if (!NotificationHelper.isNotificationChannelSupported()) {
                boolean enablePriority;
                switch (channelType) {
                    case OFFLINE_SUBMIT:
                    case REPORTS:
                    case REMINDER:
                    case SERVICE:
                    case PUSH:
                    case DEFAULT:
                        enablePriority = true;
                        break;
                    default:
                        enablePriority = false;
                }
                if (enablePriority) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
            }

            // The ID comes from NotificationHelper for this channel type, and both show() and
            // cancel() use it.
            int notificationId = NotificationHelper.getNotificationId(context, channelType);
            return new SnappiiNotification(builder, notificationId);
        }


        /**
         * Uses the channel-aware constructor with the active channel ID for the given type when
         * channels are supported, and the older constructor without a channel otherwise.
         */
        private NotificationCompat.Builder createNotificationBuilder(Context context, NotificationChannelType notificationChannelType) {
            NotificationCompat.Builder builder;
            if (NotificationHelper.isNotificationChannelSupported()) {
                String channelId = NotificationHelper.getActiveChannelID(context, notificationChannelType);
                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            return builder;
        }

    }
}
