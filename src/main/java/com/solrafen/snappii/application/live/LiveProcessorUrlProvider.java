package com.solrafen.snappii.application.live;

import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ProcessorUrlProvider;

/**
 * The server's URL is the setting "processorUrl" in the app's "settings" preferences, and the
 * string resource processorUrl when that is not set.
 */
class LiveProcessorUrlProvider implements ProcessorUrlProvider {

    @Override
    public String getProcessorUrl() {
        Context context = SnappiiApplication.getContext();
        // Read anew on each call, so a changed setting applies to the next request; the resource
        // is used only when the key is absent.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("processorUrl", context.getString(R.string.processorUrl));
    }
}
