/*
 * Holds one validation regular expression string, which is read through its getter.
 */
package com.solrafen.snappii.config.controls;

public class Instructions {
    private String validationRegex;

    public String getValidationRegex() {
        return validationRegex;
    }
}
