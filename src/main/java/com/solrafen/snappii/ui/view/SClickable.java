package com.solrafen.snappii.ui.view;

/**
 * A view that acts when tapped, through the form that holds it.
 */
public interface SClickable {

    /**
     * In SCustomButtonView a later call replaces the earlier listener.
     */
    void setSButtonClickListener(SButtonListener listener);
}
