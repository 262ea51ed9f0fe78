package com.solrafen.snappii.ui.view.PDFForms;

/**
 * A kind of field the user adds to a page; the value is the page script's name of it.
 */
public enum FieldType {
    /**
     * The page script reads value, not name(), so changing a value changes what it receives.
     */
    TEXT("text"), CHECKBOX("checkbox");

    public final String value;

    FieldType(String value) {
        this.value = value;
    }
}
