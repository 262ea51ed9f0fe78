/*
 * A button that emails a photo, holding the recipient address and subject, both filled by setters
 * after construction.
 */
package com.solrafen.snappii.config.controls;

public class EmailPhotoButton extends SnappiiButton {
    private String emailAddress;
    private String subject;

    public EmailPhotoButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
