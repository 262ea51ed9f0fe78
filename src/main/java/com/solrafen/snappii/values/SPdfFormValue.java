package com.solrafen.snappii.values;

public class SPdfFormValue extends SPdfDocumentValueBase {
    private static final long serialVersionUID = 1L;

    public SPdfFormValue(String controlId) {
        super(controlId);
    }
}
