/*
 * Holds four strings for a control that sends a text message: a phone number and a message text,
 * each beside the id of a field that can supply it. All other settings come from the parsed button
 * given to the copy constructor, and nothing here chooses between a fixed value and its field id.
 */
package com.solrafen.snappii.config.controls;

public class SendSMSButton extends SnappiiButton {
    private String phoneNumber;
    private String phoneFieldId;
    private String messageText;
    private String messageTextFieldId;

    public SendSMSButton(SnappiiButton button) {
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

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTextFieldId() {
        return messageTextFieldId;
    }

    public void setMessageTextFieldId(String messageTextFieldId) {
        this.messageTextFieldId = messageTextFieldId;
    }
}
