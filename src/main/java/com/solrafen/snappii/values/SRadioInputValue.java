package com.solrafen.snappii.values;

/**
 * Whether a radio button is chosen; its text is the button's value while it is chosen.
 */
public class SRadioInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    private boolean checked;

    public SRadioInputValue(String controlId) {
        super(controlId);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
