/*
 * A dialog that cannot be cancelled, with accept and decline buttons that report true or false to
 * a listener. The back key and taps outside the dialog do not close it. If no listener is set, the
 * taps do nothing and the dialog stays open. The window gets a transparent background and no
 * title.
 */
package com.solrafen.snappii.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.oreilly_build.oreilly_build.R;

public  class PermissionDialogFragment extends DialogFragment {

    private PermissionDialogFragmentListener actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Blocks closing by the back key and by taps outside, so only code can dismiss the dialog.
        this.setCancelable(false);
        View rootView = inflater.inflate(R.layout.permission_dialog, container, false);

        Button acceptButton = rootView.findViewById(R.id.accept_button);
        Button declineButton = rootView.findViewById(R.id.decline_button);
        acceptButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.permissionButtonAction(true);
            }
        });
        declineButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.permissionButtonAction(false);
            }
        });

        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // window changes are skipped then.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }

    public void setActionListener(PermissionDialogFragmentListener listener) {
        actionListener = listener;
    }
}
