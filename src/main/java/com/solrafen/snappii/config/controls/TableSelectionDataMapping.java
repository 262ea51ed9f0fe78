package com.solrafen.snappii.config.controls;

/**
 * A selected row's field copied into an input of the form.
 */
public class TableSelectionDataMapping {
    private String inputFieldId;

    public String getInputFieldId() {
        return inputFieldId;
    }
}
