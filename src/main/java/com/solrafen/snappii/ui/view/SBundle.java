package com.solrafen.snappii.ui.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * An activity a view started: the view's control id, what the view kept for the result (its
 * bundle), the request code, and the result once it is back.
 */
public class SBundle {
    /**
     * Compared with a view's control id when a result comes back, so only the view that started
     * the activity handles it.
     */
    private final String controlId;
    private final Bundle bundle = new Bundle();
    private Integer resultCode;
    private Intent data;

    public SBundle(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setActionId(int actionId) {
    }

    /**
     * Null until the activity has finished.
     */
    public Integer getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    /**
     * Sets both together; getResultCode stops being null from here on.
     */
    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
