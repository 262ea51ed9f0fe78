/*
 * Extends the file value with a thumbnail string that this class only reads; the control id goes
 * to the superclass.
 */
package com.solrafen.snappii.values;

public class SVideoValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private String thumbnail;

    public SVideoValue(String controlId) {
        super(controlId);
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
