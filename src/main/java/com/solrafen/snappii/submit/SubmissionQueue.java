/*
 * Stores each form submission as a FormSubmitTaskRecord, sends it through SyncFormSubmit, then
 * deletes the record when the submission finished or the sync asks for deletion, or else writes it
 * back so it waits. Once init has run, each available network triggers a pass over every stored
 * record on one background thread, sent as online. The submit path runs on the caller's thread and
 * opens and closes its own FormSubmitTaskHelper. The resend pass does the same, so the two share
 * only the stored records.
 */
package com.solrafen.snappii.submit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Sends form submissions and keeps those not done (made offline, or failed in a way worth a
 * retry); the kept ones are sent again, once each, when a network comes up.
 */
public class SubmissionQueue {

    /**
     * A single thread makes resend passes run one after another, never at once. If two networks
     * come up close together, the second pass only sends the records the first one left stored.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback is never unregistered, so resends keep running for the life of the process.
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SENDER.execute(() -> sendPending(context));
            }
        });
    }

    /**
     * Runs one submission now; it stays in the queue unless it finished.
     */
    public static SyncFormSubmit submit(Context context, SubmitFormData data, boolean isOnline) throws SQLException {
        FormSubmitTaskHelper queue = new FormSubmitTaskHelper(context);
        try {
            FormSubmitTaskRecord record = new FormSubmitTaskRecord(data);
            // The record is stored before the send starts, so a send that throws or is cut short
            // still leaves it queued for the next pass.
            queue.add(record);
            return send(queue, record, isOnline);
        } finally {
            queue.close();
        }
    }

    /**
     * Deletes the record when its data is marked finished or the sync reports that it must be
     * dropped. Otherwise update writes the record back, keeping it for a later pass.
     */
    private static SyncFormSubmit send(FormSubmitTaskHelper queue, FormSubmitTaskRecord record, boolean isOnline) throws SQLException {
        SyncFormSubmit sync = new SyncFormSubmit();
        sync.submit(record.getData(), isOnline);
        if (record.getData().isFinished() || sync.isNeedDeleteFormSubmit()) {
            queue.delete(record);
        } else {
            queue.update(record);
        }
        return sync;
    }

    static void sendPending(Context context) {
        // The tasks read SnappiiApplication.getConfig() without a null check, so with no config
        // yet the pass is skipped and the records stay stored.
        if (SnappiiApplication.getConfig() == null) {
            return;
        }
        FormSubmitTaskHelper queue = new FormSubmitTaskHelper(context);
        try {
            for (FormSubmitTaskRecord record : queue.getAll()) {
                // Passes run only after a network came up, so each record is sent as online.
                send(queue, record, true);
            }
        } catch (SQLException e) {
            // An SQLException ends the whole pass. The records not yet reached stay stored until
            // the next network event.
            Timber.e(e, "Queued submissions");
        } finally {
            queue.close();
        }
    }
}
