/*
 * A single no-argument callback, onUserInput, for implementers.
 */
package com.solrafen.snappii.ui.listeners;

public interface UserInputListener {

    void onUserInput();
}
