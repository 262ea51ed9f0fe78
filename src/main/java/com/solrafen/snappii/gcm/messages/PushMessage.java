package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

/**
 * What the app does with a push message of one kind.
 */
public interface PushMessage {

    /**
     * Gets the message's whole data map; each kind reads its own keys.
     */
    void process(Context context, Map<String, String> data);
}
