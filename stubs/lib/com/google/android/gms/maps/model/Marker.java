package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (see MapView): a marker the map keeps, with the id the map gave
 * it ("m0", "m1"... in the order they were added).
 */
public final class Marker {
    private final String id;
    private final LatLng position;

    public Marker(String id, LatLng position) {
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
