package com.solrafen.snappii.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.solrafen.snappii.utils.Utils;

/**
 * The subscription offer: tells the user that a subscription is needed, and opens the plans
 * (openSubscriptions) when they want to see them.
 */
public abstract class AbstractSubscriptionsDialogFragment extends DialogFragment {

    protected abstract void openSubscriptions();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(Utils.getLocalString("inAppPurchaseTitle", "Your App trial is over"))
                .setMessage(Utils.getLocalString("inAppPurchaseSubtitle", "Subscribe to go on using this app."))
                .setPositiveButton(Utils.getLocalString("inAppPurchaseSeePlansButton", "See plans"), (dialog, which) -> openSubscriptions())
                .setNegativeButton(Utils.getLocalString("inAppPurchaseOkButton", "No thanks"), null)
                .create();
    }

    /**
     * The background of a plan's card: the colour with rounded corners.
     */
    static Drawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(16);
        return drawable;
    }
}
