package com.solrafen.snappii.ui.view.PDFForms.actions;

import com.solrafen.snappii.ui.view.PDFForms.PdfField;

/**
 * Holds only the listener type for setting a field's value.
 */
public class SetItemValueAction {

    /**
     * Sets a value in a field of the document.
     */
    public interface FieldValueListener {
        void setFieldValue(PdfField field, String value);
    }
}
