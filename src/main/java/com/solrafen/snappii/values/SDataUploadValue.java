package com.solrafen.snappii.values;

import java.util.HashMap;

/**
 * An uploaded file of rows, with the values that formulas give some of the rows' fields.
 */
public class SDataUploadValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> formulasFields = new HashMap<>();

    public SDataUploadValue(String controlId) {
        super(controlId);
    }

    public void setFormulasFields(String fieldId, String value) {
        formulasFields.put(fieldId, value);
    }
}
