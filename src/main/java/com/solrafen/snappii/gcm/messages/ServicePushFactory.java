package com.solrafen.snappii.gcm.messages;

/**
 * The processor of a service push by its "serviceType"; null for a type the app does not know.
 */
public class ServicePushFactory {

    public static PushMessage fromType(String serviceType) {
        // Only "update" is known; null or any other type gives null, which callers must check.
        return "update".equals(serviceType) ? new UpdatePush() : null;
    }
}
