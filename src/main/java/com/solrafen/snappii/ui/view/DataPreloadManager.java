/*
 * One shared instance holds the offline flag. setOffline stores it and tells the registered
 * listeners, and updateValue copies the same flag into a form's offline switch values. setOffline
 * calls only onOfflineStateChanged.
 */
package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the user chose to keep the app's data for offline use; the offline switches of the forms
 * follow it.
 */
public class DataPreloadManager {

    public interface OfflineStateChangeListener {
        void onOfflineStateChanged(boolean offline);

        void onProgressStateChanged(boolean inProgress);
    }

    private static final DataPreloadManager INSTANCE = new DataPreloadManager();

    private final List<OfflineStateChangeListener> listeners = new ArrayList<>();
    /**
     * The flag starts false until setOffline is first called.
     */
    private boolean offline;

    public static DataPreloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the current state into the form's offline switch values.
     */
    public static void updateValue(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SOfflineDataPreloadValue) {
                ((SOfflineDataPreloadValue) value).setChecked(INSTANCE.offline);
            }
        }
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        // A copy is iterated so that a listener can unregister itself during the callback without
        // a ConcurrentModificationException.
        for (OfflineStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onOfflineStateChanged(offline);
        }
    }

    public void registerStateChangedListener(OfflineStateChangeListener listener) {
        // Duplicates are ignored, so each listener hears each change once, and one remove call is
        // enough to unregister it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterStateChangedListener(OfflineStateChangeListener listener) {
        listeners.remove(listener);
    }
}
