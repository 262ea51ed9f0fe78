/*
 * Returns a Single that yields whether the permission ended up granted. When the dialog for this
 * permission was already shown, or the permission is already held, it goes straight to the
 * activity's own request. Otherwise it shows the dialog and returns a SingleSubject that the
 * dialog's answer later completes.
 */
package com.solrafen.snappii.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Asks Android for the contacts or the notifications permission, the first time after the
 * explanation dialog: Accept asks, Decline asks nothing. The dialog shows once per permission.
 */
public class PermissionExplanation {

    public static Single<Boolean> request(RxPermissionDispatcherActivity activity, String permission) {
        PermissionDialogPreferences preferences = new PermissionDialogPreferences();
        // Any permission other than READ_CONTACTS uses the notifications flag.
        boolean contacts = Manifest.permission.READ_CONTACTS.equals(permission);
        boolean shown = contacts ? preferences.getPermissionContactsDialogShown() : preferences.getPermissionNotificationsDialogShown();
        if (shown || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return activity.requestPermission(permission);
        }
        SingleSubject<Boolean> answer = SingleSubject.create();
        PermissionDialogFragment dialog = new PermissionDialogFragment();
        dialog.setActionListener(accepted -> {
            // The flag is saved whatever the answer, so after Decline the dialog is not shown
            // again and the next call asks Android directly.
            dialog.dismiss();
            if (contacts) {
                preferences.setPermissionContactsDialogShown(true);
            } else {
                preferences.setPermissionNotificationsDialogShown(true);
            }
            if (accepted) {
                // Forwards the real request's result or error into the subject already handed to
                // the caller.
                activity.requestPermission(permission).subscribe(answer);
            } else {
                answer.onSuccess(false);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), permission);
        return answer;
    }
}
