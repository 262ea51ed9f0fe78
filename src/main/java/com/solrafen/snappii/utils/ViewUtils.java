package com.solrafen.snappii.utils;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the config's text for the key on the root's text view with that id, when the config
     * has one.
     */
    public static void localizeView(View root, int id, String key) {
        View view = root.findViewById(id);
        String text = Utils.getLocalString(key, null);
        if (view instanceof TextView && text != null) {
            ((TextView) view).setText(text);
        }
    }
}
