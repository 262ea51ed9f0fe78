package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (see MapView): the stand-in map has neither rotation nor
 * zoom buttons, so the settings change nothing.
 */
public final class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
