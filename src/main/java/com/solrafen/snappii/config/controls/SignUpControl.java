/*
 * A form control with one extra flag, defaultForm, which stays false unless set; every form
 * setting comes from UniversalFormControl.
 */
package com.solrafen.snappii.config.controls;

public class SignUpControl extends UniversalFormControl {
    private boolean defaultForm;

    public SignUpControl(SnappiiButton button) {
        super(button);
    }

    public boolean isDefaultForm() {
        return defaultForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }
}
