package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

/**
 * Told when the user changes a view's value.
 */
public interface SViewListener {

    /**
     * Called with the view's new value after the user changes it.
     */
    void onValueChanged(SValue value);

    /**
     * False while changes are not to be passed on (while values are being set).
     */
    boolean wantReceive();
}
