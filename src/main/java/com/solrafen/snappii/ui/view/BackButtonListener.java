package com.solrafen.snappii.ui.view;

/**
 * Implemented by views that can take the back key themselves.
 */
public interface BackButtonListener {

    /**
     * True when the view has handled the back key.
     */
    boolean onBackButtonPressed();
}
