package com.solrafen.snappii.values;

import java.util.HashMap;
import java.util.Map;

/**
 * A PDF document and the values of its form fields, by field name.
 */
public class SPdfDocumentValueBase extends SFileValue {
    private static final long serialVersionUID = 1L;

    private HashMap<String, String> pdfFormFields = new HashMap<>();

    public SPdfDocumentValueBase(String controlId) {
        super(controlId);
    }

    public Map<String, String> getPdfFormFields() {
        return pdfFormFields;
    }

    public void setPdfFormFields(Map<String, String> pdfFormFields) {
        this.pdfFormFields = new HashMap<>(pdfFormFields);
    }

    public void copyTo(SPdfDocumentValueBase target) {
        target.setTextValue(getTextValue());
        target.setEmpty(isEmpty());
    }

    @Override
    public SPdfDocumentValueBase clone(String controlId) {
        return (SPdfDocumentValueBase) super.clone(controlId);
    }
}
