package com.solrafen.snappii.values;

/**
 * Whether the app keeps data for offline use, and whether it is loading it now.
 */
public class SOfflineDataPreloadValue extends SValue {
    private static final long serialVersionUID = 1L;

    private boolean checked;
    private boolean loadingInProgress;

    public SOfflineDataPreloadValue(String controlId) {
        super(controlId);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }
}
