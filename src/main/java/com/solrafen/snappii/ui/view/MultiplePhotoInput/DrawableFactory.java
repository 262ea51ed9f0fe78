package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The multiple-photo input's drawables: its background and the icon of its "add" cell.
 */
public interface DrawableFactory {

    Drawable getBackgroundDrawable(Context context);

    /**
     * Icon of the "add" cell shown ahead of the photos.
     */
    Drawable getActionDrawable(Context context);
}
