/*
 * The background is a StateListDrawable, which uses the first entry that matches in the order
 * added. Required therefore wins over disabled, and the empty state set matches every state, so it
 * must be added last.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.ui.view.CustomViewStates;

/**
 * Draws the input in its theme's colours: a rounded box with a border, red while a required
 * input is empty and faded while it is disabled; the "add" icon in the text colour.
 */
class DrawableFactoryImpl implements DrawableFactory {
    private final double scale;
    private final InputTheme theme;

    DrawableFactoryImpl(double scale, InputTheme theme) {
        this.scale = scale;
        this.theme = theme;
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        // The border is the foreground colour with alpha replaced by 0x60.
        int border = ColorUtils.setAlphaComponent(theme.getForegroundColor(), 0x60);
        StateListDrawable states = new StateListDrawable();
        states.addState(CustomViewStates.REQUIRED_STATE_SET, box(Color.RED));
        // setAlphaComponent replaces the alpha rather than multiplying it, so the disabled border
        // has alpha 0x20 whatever the 0x60 above.
        states.addState(new int[]{-android.R.attr.state_enabled}, box(ColorUtils.setAlphaComponent(border, 0x20)));
        states.addState(new int[0], box(border));
        return states;
    }

    private Drawable box(int borderColor) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(theme.getBackgroundColor());
        // At scale 2 the corner is 8 and the stroke 2. At scale 0.5 the stroke stays 1 through
        // Math.max.
        box.setCornerRadius((float) (4 * scale));
        box.setStroke((int) Math.max(1, scale), borderColor);
        return box;
    }

    @Override
    public Drawable getActionDrawable(Context context) {
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same system icon.
        Drawable add = ContextCompat.getDrawable(context, android.R.drawable.ic_input_add).mutate();
        add.setTint(theme.getForegroundColor());
        return add;
    }
}
