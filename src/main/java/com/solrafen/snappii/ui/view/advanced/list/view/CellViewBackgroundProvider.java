package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;

/**
 * The background of the cell at a position.
 */
public interface CellViewBackgroundProvider {

    /**
     * Keyed by position, so neighbouring rows can alternate colours.
     */
    Drawable getBackground(int position);
}
