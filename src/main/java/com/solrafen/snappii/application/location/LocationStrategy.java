/*
 * Keeps the latest known location in a volatile field that getLocation reads. singleUpdate first
 * takes each enabled provider's last known fix and then asks each provider for one new fix on the
 * main looper. checkLocation only requests the fine location permission, and singleUpdate
 * suppresses the permission lint check, so it belongs after that request succeeds.
 */
package com.solrafen.snappii.application.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.Consumer;

import io.reactivex.Single;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * The device's location for formulas: the permission is asked once, then one fresh fix is taken;
 * until there is a fix the location is 0, 0.
 */
public class LocationStrategy {
    private final LocationManager locationManager;
    /**
     * Starts as an empty GPS location at 0, 0, so readers never get null; volatile because fixes
     * are written on the main looper while other threads may read.
     */
    private volatile Location location = new Location(LocationManager.GPS_PROVIDER);

    LocationStrategy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Single<Boolean> checkLocation(RxPermissionDispatcherActivity activity) {
        return activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void singleUpdate() {
        // Refreshes the location without a callback.
        singleUpdate(fix -> {
        });
    }

    @SuppressLint("MissingPermission")
    public void singleUpdate(Consumer<Location> onFix) {
        // getProviders(true) lists only enabled providers; with none enabled the location stays
        // unchanged.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // A provider with no cached fix keeps the previous value; with several providers, the
            // last non-null one in the list wins until fresh fixes arrive.
            if (last != null) {
                location = last;
            }
            // Each fix is stored before onFix sees it, so the callback and getLocation agree; with
            // several providers, onFix may run once per provider.
            locationManager.requestSingleUpdate(provider, fix -> onFix.accept(location = fix), Looper.getMainLooper());
        }
    }

    public Location getLocation() {
        return location;
    }
}
