package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map of an advanced map screen, inflated from map_container_layout.
 */
public class SMapView extends MapView {

    /**
     * The two-argument constructor lets the layout inflater create it from XML.
     */
    public SMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
