package com.solrafen.snappii.config.controls;

/**
 * A selected row's field (dataFieldId) copied into an input of the form (inputFieldId).
 */
public class TableSelectionDataMapping {
    /**
     * Gson fills both fields from the entries of the "fields" array by these names. Either stays
     * null if its key is missing.
     */
    private String inputFieldId;
    private String dataFieldId;

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getDataFieldId() {
        return dataFieldId;
    }
}
