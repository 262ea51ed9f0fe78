package com.solrafen.snappii.values;

public class SPdfDocumentValue extends SPdfDocumentValueBase {
    private static final long serialVersionUID = 1L;

    public SPdfDocumentValue(String controlId) {
        super(controlId);
    }
}
