/*
 * A view whose content can be emptied with a single call.
 */
package com.solrafen.snappii.ui.view;

public interface SCanBeCleared {

    void clear();
}
