/*
 * Callback that a clickable view calls with itself when it is tapped.
 */
package com.solrafen.snappii.ui.view;

public interface SButtonListener {

    boolean onSButtonClick(SView sButton);
}
