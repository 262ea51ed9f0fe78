package com.solrafen.snappii.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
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

    /**
     * The theme's background of a view that can be tapped (the ripple or highlight).
     */
    public static int getSelectableBackgroundResId(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId;
    }

    /**
     * At the start of a touch on a view that scrolls inside a scrolling parent, keeps the parent
     * from taking the drag while the view itself can scroll.
     */
    public static void processInnerScroll(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(view.canScrollVertically(1) || view.canScrollVertically(-1));
        }
    }
}
