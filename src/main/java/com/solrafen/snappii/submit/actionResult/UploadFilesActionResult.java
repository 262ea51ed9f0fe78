/*
 * Network error result that marks a failed file upload, which SyncFormSubmit detects by type to
 * leave the submission unfinished.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.utils.Utils;

public class UploadFilesActionResult extends NetworkErrorActionResult {

    public UploadFilesActionResult(NetworkException e, boolean isOnline) {
        super(e, isOnline);
    }

    /**
     * Declared with the parent return type, so callers tell the kinds apart with instanceof, as
     * SyncFormSubmit does.
     */
    public static NetworkErrorActionResult from(NetworkException e) {
        return new UploadFilesActionResult(e, Utils.isNetworkConnected());
    }
}
