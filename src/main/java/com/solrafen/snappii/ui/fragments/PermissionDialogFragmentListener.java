package com.solrafen.snappii.ui.fragments;

/**
 * Hears which button of the permission explanation dialog was tapped; it has to close the dialog.
 */
public interface PermissionDialogFragmentListener {

    /**
     * accepted is true for Accept and false for Decline.
     */
    void permissionButtonAction(boolean accepted);
}
