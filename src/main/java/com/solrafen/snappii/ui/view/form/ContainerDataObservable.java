/*
 * Broadcasts a form control's value, enabled and visible changes to every observer in the platform
 * Observable's list, filled by register and cleared by unregister, in that list's order.
 */
package com.solrafen.snappii.ui.view.form;

import android.database.Observable;

import com.solrafen.snappii.values.SValue;

public class ContainerDataObservable extends Observable<ContainerDataObserver> {

    /**
     * Every observer gets the same value instance.
     */
    public void notifyValueChanged(SValue value) {
        for (ContainerDataObserver observer : mObservers) {
            observer.onValueChanged(value);
        }
    }

    public void notifyEnableChanged(String controlId, boolean enabled) {
        for (ContainerDataObserver observer : mObservers) {
            observer.onEnableChanged(controlId, enabled);
        }
    }

    public void notifyVisibleChanged(String controlId, boolean visible) {
        for (ContainerDataObserver observer : mObservers) {
            observer.onVisibleChanged(controlId, visible);
        }
    }
}
