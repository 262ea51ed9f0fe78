package com.solrafen.snappii.values;

/**
 * A file: its path on the device or its URL.
 */
public class SFileValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SFileValue(String controlId) {
        super(controlId);
    }

    public String getPath() {
        return isEmpty() ? null : getTextValue();
    }

    public void setPath(String path) {
        setTextValue(path);
    }
}
