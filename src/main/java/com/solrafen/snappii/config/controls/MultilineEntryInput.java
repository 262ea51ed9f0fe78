package com.solrafen.snappii.config.controls;

/**
 * Rows entered one under another, each with the same inputs.
 */
public class MultilineEntryInput extends AbstractTableInput {

    /**
     * Adds no settings of its own to AbstractTableInput.
     */
    public MultilineEntryInput(SnappiiButton button) {
        super(button);
    }
}
