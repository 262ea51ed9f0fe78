package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.solrafen.snappii.ui.view.PDFForms.PdfInfo;
import com.solrafen.snappii.utils.Utils;

/**
 * Picks how a document's permissions are handled before it is shown.
 */
public class SecurityHandlersFactory {

    /**
     * Allows at once, on the caller's thread.
     */
    private static final PermissionsHandler ALLOW = (context, permissions, callback) -> callback.allow();

    // The script reports from its own thread: the question is asked on the main one.
    private static final PermissionsHandler ASK = (context, permissions, callback) -> new Handler(Looper.getMainLooper()).post(() ->
            new AlertDialog.Builder(context)
                    .setMessage(Utils.getLocalString("pdfFillingNotPermitted",
                            "The author of this document does not permit filling in its form. Open it anyway?"))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> callback.allow())
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                    .show());

    /**
     * Allows a document whose form may be filled in; for any other, asks the user first.
     */
    public static PermissionsHandler getPermissionsHandler(PdfInfo.Permissions permissions) {
        // Only fillForms decides this. Print, copy and the other flags don't count.
        return permissions.fillForms ? ALLOW : ASK;
    }
}
