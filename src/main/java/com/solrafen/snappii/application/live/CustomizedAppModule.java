package com.solrafen.snappii.application.live;

import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * App module for a customized app: an app made from a template app (its parent), whose info the
 * server gives per user.
 */
public class CustomizedAppModule extends LiveAppModule<CustomizedAppInfo> {

    public CustomizedAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        super(applicationContext, requestor, appLoadRequest);
    }

    /**
     * The parent app's id: the setting "parentAppDbId" in the app's "settings" preferences, else
     * the integer resource parentAppDbId; 0 when the app is not a customized one.
     */
    public static long readParentAppId(Context context) {
        // The preference, when set, wins over the resource. For example, with no preference and a
        // resource of 0, the result is 0 and the app loads as a plain live app.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getLong("parentAppDbId", context.getResources().getInteger(R.integer.parentAppDbId));
    }

    public long getParentAppId() {
        // Read again on each call, so a changed setting shows at once.
        return readParentAppId(getApplicationContext());
    }

    public boolean isCustomizedApp() {
        return true;
    }
}
