package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solrafen.snappii.gcm.NotificationHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * A push for the user (a deal): it is kept with the deals the app received, then shown. Its data:
 * id, payload (the text), url, imageUrl, appId, appName, appType.
 */
public abstract class AbstractCommonPush implements PushMessage {

    public abstract void sendNotification(Context context, String id, String payload, String url, String imageUrl, long appId, String appName, String appType);

    @Override
    public void process(Context context, Map<String, String> data) {
        String id = data.get("id");
        String payload = data.get("payload");
        String url = data.get("url");
        // The deal is stored before the notification, so it is kept even if showing fails.
        ReceivedDeals.add(context, id, payload, url);
        // A missing or non-numeric appId becomes 0.
        sendNotification(context, id, payload, url, data.get("imageUrl"), NumberUtils.toLong(data.get("appId")),
                data.get("appName"), data.get("appType"));
    }

    /**
     * Opens the push's URL, or the app when it has none.
     */
    public PendingIntent getContentIntent(Context context, String id, String payload, String url, String imageUrl, long appId, String appName, String appType) {
        // An empty or null URL opens the app's launch screen.
        Intent intent = StringUtils.isEmpty(url)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id's hash is the request code, so each deal gets its own intent; a null id uses 0,
        // and equal hashes share one, the newer extras winning.
        return PendingIntent.getActivity(context, StringUtils.defaultString(id).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The push's image; null when it has none. Blocks while it downloads.
     */
    public Bitmap loadImage(Context context, String url) throws Exception {
        // Blocks while it downloads, so call it off the main thread.
        return StringUtils.isEmpty(url) ? null : NotificationHelper.loadNormalImage(context, url);
    }
}
