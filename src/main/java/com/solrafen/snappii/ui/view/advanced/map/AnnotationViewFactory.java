package com.solrafen.snappii.ui.view.advanced.map;

import android.view.View;

/**
 * Makes the marker popup of a map from its inflated view (map_cell).
 */
public interface AnnotationViewFactory {
    /**
     * Gets the inflated popup view and returns the wrapper that fills it.
     */
    AnnotationView create(View view);
}
