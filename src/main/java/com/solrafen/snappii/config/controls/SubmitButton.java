/*
 * Adds four submit settings to a copied button: a mode, whether to skip validation, whether to
 * show messages, and a custom command. All of them are write-only here.
 */
package com.solrafen.snappii.config.controls;

public class SubmitButton extends SnappiiButton {
    private String submitMode;
    private boolean ignoreValidation;
    /**
     * False until set, unlike UniversalFormControl's showMessages, which starts true.
     */
    private boolean showMessages;
    private String customCommand;

    public SubmitButton(SnappiiButton button) {
        super(button);
    }

    public void setSubmitMode(String submitMode) {
        this.submitMode = submitMode;
    }

    public void setIgnoreValidation(boolean ignoreValidation) {
        this.ignoreValidation = ignoreValidation;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public void setCustomCommand(String customCommand) {
        this.customCommand = customCommand;
    }
}
