package com.solrafen.snappii.ui.view;

import android.view.View;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * The SView members every view of a control shares, kept on the Android view itself.
 */
public interface BaseSView<V extends SValue> extends SView<V> {

    /**
     * Every implementer must be an Android View, or this cast fails.
     */
    private View asView() {
        return (View) this;
    }

    @Override
    default String getControlId() {
        // The id is kept in a view tag, so it stays with the view and needs no field.
        return (String) asView().getTag(R.id.sview_control_id);
    }

    @Override
    default void setControlId(String controlId) {
        asView().setTag(R.id.sview_control_id, controlId);
    }

    @Override
    default boolean isVisible() {
        return ViewUtils.isVisible(asView());
    }

    @Override
    default void setVisible(boolean visible) {
        ViewUtils.setVisible(asView(), visible);
    }

    @Override
    default boolean isViewEnabled() {
        return asView().isEnabled();
    }

    @Override
    default void setViewEnabled(boolean enabled) {
        asView().setEnabled(enabled);
    }

    @Override
    default void setSViewListener(SViewListener listener) {
        asView().setTag(R.id.sview_listener, listener);
    }

    /**
     * Tells the listener that the user changed the value, unless it does not want it now.
     */
    default void notifyValueChanged(V value) {
        // Nothing is sent while no listener is set, or while wantReceive returns false.
        SViewListener listener = (SViewListener) asView().getTag(R.id.sview_listener);
        if (listener != null && listener.wantReceive()) {
            listener.onValueChanged(value);
        }
    }
}
