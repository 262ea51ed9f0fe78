/*
 * Lets an object give out its state as a Serializable and later restore it from one.
 */
package com.solrafen.snappii.interfaces;

import java.io.Serializable;

public interface HasSerializableState {

    Serializable getState();

    void loadState(Serializable state);
}
