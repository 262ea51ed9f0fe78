/*
 * Action bar presenter with no behaviour of its own.
 */
package com.solrafen.snappii.application;

public class DefaultActionBarPresenter implements ActionBarPresenter {
}
