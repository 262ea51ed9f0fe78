/*
 * A button that places a phone call, either to a fixed phone number or to a number held in a
 * field; setters fill both values and getters return them unchanged.
 */
package com.solrafen.snappii.config.controls;

public class CallButton extends SnappiiButton {
    private String phoneNumber;
    private String phoneFieldId;

    public CallButton(SnappiiButton button) {
        super(button);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }
}
