package com.solrafen.snappii.config.controls;

/**
 * An input whose value is a set of items, each entered in a form of its own.
 */
public abstract class AbstractItemsSetInput extends FormInput {

    /**
     * Built from an already parsed button.
     */
    public AbstractItemsSetInput(SnappiiButton button) {
        super(button);
    }
}
