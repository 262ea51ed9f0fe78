/*
 * Adds share settings to a copied button: email address, subject and message (write-only here), a
 * list of share options, and flags for attaching a screenshot and for sharing only predefined
 * content, both false until set.
 */
package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

public class ShareButton extends SnappiiButton {
    private String emailAddress;
    private String subject;
    private String message;
    /**
     * Starts as an empty mutable list and has no setter, so callers fill it through
     * getShareOptions, which returns this live list rather than a copy.
     */
    private List<String> shareOptions = new ArrayList<>();
    private boolean attachScreenshot;
    private boolean sharePredefinedOnly;

    public ShareButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getShareOptions() {
        return shareOptions;
    }

    public void setAttachScreenshot(boolean attachScreenshot) {
        this.attachScreenshot = attachScreenshot;
    }

    public boolean isSharePredefinedOnly() {
        return sharePredefinedOnly;
    }

    public void setSharePredefinedOnly(boolean sharePredefinedOnly) {
        this.sharePredefinedOnly = sharePredefinedOnly;
    }
}
