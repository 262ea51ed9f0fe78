package com.solrafen.snappii.ui.validation;

/**
 * The outcome of checking a form: status 0 when it passed, else the first input that failed and
 * the message to show.
 */
public class ValidationResult {
    /**
     * 0 when the form passed, 1 when it failed.
     */
    private final int status;
    private final String controlId;
    private final String message;

    private ValidationResult(int status, String controlId, String message) {
        this.status = status;
        this.controlId = controlId;
        this.message = message;
    }

    public static ValidationResult ok() {
        return new ValidationResult(0, null, null);
    }

    public static ValidationResult error(String controlId, String message) {
        return new ValidationResult(1, controlId, message);
    }

    public int getStatus() {
        return status;
    }

    public String getControlId() {
        return controlId;
    }

    /**
     * Always 0, so a result never points to another page.
     */
    public int getPage() {
        return 0;
    }

    public String getMessage() {
        return message;
    }
}
