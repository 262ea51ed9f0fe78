package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.ui.CustomMenuItem;

import java.util.Collection;

/**
 * A view that puts items in the screen's menu.
 */
public interface WantToAppMenu {

    /**
     * The items this view adds to the screen's menu.
     */
    Collection<CustomMenuItem> getCustomMenuItem();
}
