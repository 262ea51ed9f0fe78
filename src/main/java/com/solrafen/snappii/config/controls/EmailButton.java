package com.solrafen.snappii.config.controls;

public class EmailButton extends SnappiiButton {
    private String emailAddress;
    private String emailFieldId;
    private String emailTextFieldId;
    private String emailText;

    public EmailButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public void setEmailTextFieldId(String emailTextFieldId) {
        this.emailTextFieldId = emailTextFieldId;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }
}
