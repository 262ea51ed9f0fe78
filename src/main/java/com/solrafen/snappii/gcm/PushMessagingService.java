/*
 * Sends each message's data map to PushMessageHandler.processMessage; when that returns false, the
 * data is only logged as a warning and nothing else is done with it here.
 */
package com.solrafen.snappii.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrafen.snappii.gcm.messages.PushMessageHandler;

import timber.log.Timber;

/**
 * Receives the app's push messages and hands their data to PushMessageHandler.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!PushMessageHandler.processMessage(this, message.getData())) {
            Timber.w("Push not handled: %s", message.getData());
        }
    }
}
