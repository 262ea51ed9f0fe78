/*
 * Chooses a message handler from the type field of incoming push data and runs it. "common" maps
 * to CommonPush, while "service" is passed on to ServicePushFactory together with the serviceType
 * field; any other type yields no handler.
 */
package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

import timber.log.Timber;

public class PushMessageHandler {

    /**
     * Returns true only when a handler was found and called; null, empty or unknown-type data
     * returns false.
     */
    public static boolean processMessage(Context context, Map<String, String> data) {
        PushMessage pushMessage = getMessageProcessor(data);
        if (pushMessage != null) {
            pushMessage.process(context, data);
            return true;
        }
        return false;
    }

    private static PushMessage getMessageProcessor(Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        String type = data.get("type");
        if (type == null) {
            Timber.e("Message type is wrong");
            return null;
        }
        PushMessage message = null;
        switch (type) {
            case "common":
                message = new CommonPush();
                break;
            case "service":
                String serviceType = data.get("serviceType");
                message = ServicePushFactory.fromType(serviceType);
                break;
        }
        return message;
    }

}
