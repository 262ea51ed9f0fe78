/*
 * Result of an action that failed with a network error, remembering whether the device was
 * connected when the result was made.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.utils.Utils;

public class NetworkErrorActionResult extends ActionResult {
    private NetworkException exception;
    private final boolean isOnline;

    public NetworkErrorActionResult(NetworkException e, boolean isOnline) {
        super(false);
        this.exception = e;
        this.isOnline = isOnline;
    }

    public boolean isOffline() {
        return !isOnline;
    }

    @Override
    public boolean failNextOnError() {
        // Online failures stop the following submit tasks; offline ones let tasks that can run
        // offline continue.
        return isOnline;
    }

    public static NetworkErrorActionResult from(NetworkException e) {
        // Reads the connection state at creation time, not when the result is later checked.
        return new NetworkErrorActionResult(e, Utils.isNetworkConnected());
    }

    @Override
    public String toString() {
        return "Class:" + "NetworkErrorActionResult " + exception.toString();
    }
}
