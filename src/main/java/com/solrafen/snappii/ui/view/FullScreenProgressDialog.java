/*
 * Instances come only from show(), which builds the dialog and shows it at once. The caller must
 * keep the returned dialog to dismiss it, because setCancelable(false) ignores back presses and
 * outside touches.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A progress wheel over the whole screen that the user can't dismiss.
 */
public class FullScreenProgressDialog extends Dialog {

    private FullScreenProgressDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setContentView(new ProgressBar(activity));
        // The transparent window background leaves only the wheel visible, with no dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static FullScreenProgressDialog show(Activity activity) {
        FullScreenProgressDialog dialog = new FullScreenProgressDialog(activity);
        dialog.show();
        return dialog;
    }
}
