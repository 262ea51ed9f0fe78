/*
 * A form control that adds one flag marking it as the default form. The flag is false until it is
 * set.
 */
package com.solrafen.snappii.config.controls;

public class LoginControl extends UniversalFormControl {
    private boolean defaultForm;

    public LoginControl(SnappiiButton button) {
        super(button);
    }

    public boolean isDefaultForm() {
        return defaultForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }
}
