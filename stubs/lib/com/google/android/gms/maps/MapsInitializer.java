package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (see MapView): the stand-in map needs no setting up,
 * so this answers 0 (success) as the real one does once Google Play services are there.
 */
public final class MapsInitializer {

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
