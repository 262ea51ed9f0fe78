package com.solrafen.snappii.ui.mvpPresenters;

import com.solrafen.snappii.interfaces.SViewListener;

/**
 * A presenter that holds the value of a control's view.
 */
public interface SnappiiPresenterContract<T> {

    /**
     * The current value of the control's view; setValue shows a new value.
     */
    T getValue();

    void setValue(T value);

    String getControlId();

    void setViewEnabled(boolean enabled);

    void setSViewListener(SViewListener sViewListener);
}
