package com.solrafen.snappii.ui.fragments;

import com.solrafen.snappii.ui.CustomMenuItem;

import java.util.List;

/**
 * The screen's menu as a form sees it.
 */
public interface AppMenuProvider {

    void clearAllCustomMenuItems();

    void addCustomMenuItems(List<CustomMenuItem> items);

    void addCustomMenuItem(CustomMenuItem item);

    void enableSaveOptionMenu(boolean enabled);
}
