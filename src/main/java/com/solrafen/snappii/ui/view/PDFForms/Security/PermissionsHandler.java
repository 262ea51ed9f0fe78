package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.content.Context;

import com.solrafen.snappii.ui.view.PDFForms.PdfInfo;

/**
 * Decides whether a document may be shown, from its permissions.
 */
public interface PermissionsHandler {

    /**
     * Calling callback.allow() lets the document show. Never calling it keeps it hidden.
     */
    void execute(Context context, PdfInfo.Permissions permissions, Callback callback);

    interface Callback {
        void allow();
    }
}
