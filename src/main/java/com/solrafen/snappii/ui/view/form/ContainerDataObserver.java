package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.values.SValue;

/**
 * A view that follows the values, enabled and shown states of the other controls of its form.
 */
public interface ContainerDataObserver {

    void onValueChanged(SValue value);

    /**
     * controlId names the control whose enabled state changed.
     */
    void onEnableChanged(String controlId, boolean enabled);

    void onVisibleChanged(String controlId, boolean visible);
}
