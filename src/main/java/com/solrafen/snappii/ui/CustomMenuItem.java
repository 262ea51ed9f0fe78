package com.solrafen.snappii.ui;

import android.graphics.drawable.Drawable;

/**
 * An item a screen adds to the action bar's menu.
 */
public class CustomMenuItem {
    public final String title;
    public Runnable action;
    public Drawable icon;

    public CustomMenuItem() {
        this(null, null);
    }

    public CustomMenuItem(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }
}
