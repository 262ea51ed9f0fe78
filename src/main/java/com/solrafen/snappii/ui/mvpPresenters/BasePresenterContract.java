package com.solrafen.snappii.ui.mvpPresenters;

/**
 * A presenter of a view.
 */
public interface BasePresenterContract {
}
