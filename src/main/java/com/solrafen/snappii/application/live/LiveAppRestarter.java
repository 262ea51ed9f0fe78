package com.solrafen.snappii.application.live;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppRestarter;

/**
 * A live app restarts at its launcher, which loads the server's newest config of its branch.
 */
class LiveAppRestarter implements AppRestarter {

    @Override
    public Intent forceStart(Context context, AppLoadRequest request) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed because the application context starts it; CLEAR_TASK removes the old
        // activities, so the launcher starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
