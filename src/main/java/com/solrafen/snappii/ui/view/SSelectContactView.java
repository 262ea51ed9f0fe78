package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.SnappiiButton;

import java.util.List;

/**
 * A button that fills inputs of its form from a contact the user picks; it is given the form's
 * views before a picked contact comes back.
 */
public class SSelectContactView extends SCustomButtonView {

    private List<SView> views;

    public SSelectContactView(Context context, SnappiiButton control) {
        super(context, control);
    }

    public void setViews(List<SView> views) {
        this.views = views;
    }
}
