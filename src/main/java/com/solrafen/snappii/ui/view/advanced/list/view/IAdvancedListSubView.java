package com.solrafen.snappii.ui.view.advanced.list.view;

/**
 * The part of a list view that shows its rows.
 */
public interface IAdvancedListSubView {
}
