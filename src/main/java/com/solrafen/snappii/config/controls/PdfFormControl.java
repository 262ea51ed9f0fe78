package com.solrafen.snappii.config.controls;

public class PdfFormControl extends UniversalFormControl {

    public PdfFormControl(SnappiiButton button) {
        super(button);
    }
}
