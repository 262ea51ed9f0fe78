package com.solrafen.snappii.config.controls;

/**
 * A screen that picks one of the user's saved items (addresses, cards) for an input.
 */
public abstract class AbstractListInput extends SnappiiButton {
}
