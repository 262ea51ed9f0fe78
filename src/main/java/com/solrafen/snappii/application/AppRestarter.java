package com.solrafen.snappii.application;

import android.content.Context;
import android.content.Intent;

/**
 * Callers start the returned intent themselves, as SnappiiApplication.reload does.
 */
public interface AppRestarter {

    /**
     * The intent that starts the app anew, loading it as the request says.
     */
    Intent forceStart(Context context, AppLoadRequest request);
}
