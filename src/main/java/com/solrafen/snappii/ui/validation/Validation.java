package com.solrafen.snappii.ui.validation;

/**
 * A rule for an input's text.
 */
public interface Validation {

    /**
     * Null when the text passes, otherwise the localisation key of the message to show. An
     * empty text passes every rule: whether a value is needed is the input's "required".
     */
    String check(String value);
}
