/*
 * Creates one LocationStrategy per context and returns that same instance on every call.
 */
package com.solrafen.snappii.application.location;

import android.content.Context;

public class LocationProvider {
    private final LocationStrategy strategy;

    public LocationProvider(Context context) {
        strategy = new LocationStrategy(context);
    }

    public LocationStrategy getStrategy() {
        return strategy;
    }
}
