package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SValue;

/**
 * The view of a control, showing and taking its value.
 */
public interface SView<V extends SValue> {

    /**
     * The id of the control shown here. SViewFactory.createView sets it after making the view.
     */
    String getControlId();

    void setControlId(String controlId);

    V getValue();

    void setValue(V value);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isViewEnabled();

    void setViewEnabled(boolean enabled);

    void setSViewListener(SViewListener listener);
}
