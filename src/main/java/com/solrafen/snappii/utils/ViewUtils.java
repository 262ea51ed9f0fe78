package com.solrafen.snappii.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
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

    /**
     * Puts the new view where the old one is in its parent, with the old one's layout.
     */
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeViewAt(index);
        parent.addView(newView, index, oldView.getLayoutParams());
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        view.setBackground(background);
    }
}
