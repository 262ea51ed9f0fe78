/*
 * A posting button that holds a post text and the id of the field its text comes from, kept here
 * as a plain string.
 */
package com.solrafen.snappii.config.controls;

public class PostFacebookButton extends SnappiiButton {
    private String textFieldId;
    private String postText;

    public PostFacebookButton(SnappiiButton button) {
        super(button);
    }

    public void setTextFieldId(String textFieldId) {
        this.textFieldId = textFieldId;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }
}
