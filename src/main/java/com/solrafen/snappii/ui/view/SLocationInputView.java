/*
 * A location input that does not start an activity. start checks the location permission through
 * the app's location strategy, asks for one location update, and passes it on as text.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

import java.util.Locale;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * A location input: a tap takes the device's location as "latitude, longitude".
 */
public class SLocationInputView extends ImageIconInputView {

    public SLocationInputView(Context context, String caption) {
        super(context, android.R.drawable.ic_menu_mylocation, caption);
    }

    @Override
    protected Intent createIntent() {
        // There is no intent; start is overridden instead, so no activity is launched.
        return null;
    }

    @Override
    protected void start() {
        LocationStrategy strategy = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
        // The context must be an RxPermissionDispatcherActivity for this cast; when permission is
        // refused, nothing happens.
        strategy.checkLocation((RxPermissionDispatcherActivity) getContext()).subscribe(granted -> {
            if (granted) {
                // Locale.US keeps the dot as the decimal mark, so the comma only separates the two
                // numbers: 48.8584 and 2.2945 become "48.858400, 2.294500".
                strategy.singleUpdate(location ->
                        changed(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude())));
            }
        });
    }
}
