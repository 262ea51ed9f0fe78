package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

/**
 * The action of a button.
 */
public interface Executor {

    /**
     * Run each time the button is tapped.
     */
    void execute();
}
