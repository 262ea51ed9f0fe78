/*
 * A button that composes an email. It holds a recipient address and body text, each either as a
 * fixed value or as the id of a field that holds it. All four are set and read through plain
 * accessors and stay null until set.
 */
package com.solrafen.snappii.config.controls;

public class EmailButton extends SnappiiButton {
    private String emailAddress;
    private String emailFieldId;
    private String emailTextFieldId;
    private String emailText;

    public EmailButton(SnappiiButton button) {
        super(button);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public String getEmailTextFieldId() {
        return emailTextFieldId;
    }

    public void setEmailTextFieldId(String emailTextFieldId) {
        this.emailTextFieldId = emailTextFieldId;
    }

    public String getEmailText() {
        return emailText;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }
}
