/*
 * A form input for scanning a code. It holds a flag for QR codes, an autofill formula, a parameter
 * image name, the fields that take the code's data and image, and a front-camera flag. All of
 * these are set through setters after construction.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class CodeInput extends FormInput {
    private boolean qrCode;
    private String autofillFormula;
    private String parameterImageName;
    private FieldId codeDataFieldId;
    private FieldId codeImageFieldId;
    private boolean useFrontCamera;

    public CodeInput(SnappiiButton button) {
        super(button);
    }

    /**
     * False until setQRCode is called, since a boolean field starts as false.
     */
    public boolean isQRCode() {
        return qrCode;
    }

    public void setQRCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    public void setAutofillFormula(String autofillFormula) {
        this.autofillFormula = autofillFormula;
    }

    public void setParameterImageName(String parameterImageName) {
        this.parameterImageName = parameterImageName;
    }

    public void setCodeDataFieldId(FieldId codeDataFieldId) {
        this.codeDataFieldId = codeDataFieldId;
    }

    public void setCodeImageFieldId(FieldId codeImageFieldId) {
        this.codeImageFieldId = codeImageFieldId;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
