/*
 * Walks the inputs in list order and stops at the first failure, returning that input's control id
 * and a formatted message, or ValidationResult.ok when every input passes. An input whose value is
 * hidden or disabled is skipped, but an input with no value at all is still checked, as empty
 * text.
 */
package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a form's shown and enabled inputs in order: a required input must have a value, and a
 * value must pass the input's rules. The message names the input.
 */
public class FormValidator {

    /**
     * English fallbacks used when no localised text exists for a key; each has one %s for the
     * input's name.
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("validationRequired", "Please fill in \"%s\".");
        MESSAGES.put("validationPassword", "The password in \"%s\" must have at least 6 characters.");
        MESSAGES.put("validationEmail", "\"%s\" is not a valid email address.");
        MESSAGES.put("validationWebAddress", "\"%s\" is not a valid web address.");
        MESSAGES.put("validationPhone", "\"%s\" is not a valid phone number.");
        MESSAGES.put("validationZip", "\"%s\" is not a valid ZIP code.");
        MESSAGES.put("validationSsn", "\"%s\" is not a valid social security number.");
        MESSAGES.put("validationNumber", "\"%s\" must be a number.");
        MESSAGES.put("validationMaxNumber", "\"%s\" is too big.");
        MESSAGES.put("validationMaxChars", "\"%s\" is too long.");
        MESSAGES.put("validationCustom", "\"%s\" is not in the expected form.");
    }

    public ValidationResult validateForm(List<FormInput> inputs, SFormValue formValue) {
        for (FormInput input : inputs) {
            SValue value = formValue.getValueByControlId(input.getControlId());
            if (value != null && (!value.isVisible() || !value.isEnabled())) {
                continue;
            }
            // A missing or empty value becomes "", which every rule built by ValidationsFactory
            // accepts except maxChars with a negative limit.
            String text = value == null || value.isEmpty() ? "" : value.getTextValue();
            // Required is tested on trimmed text, so "   " fails it, while the rules below receive
            // the untrimmed text.
            String failure = input.isRequired() && text.trim().isEmpty() ? "validationRequired" : null;
            // The rules run in order and stop at the first that returns a key.
            for (int i = 0; failure == null && i < input.getValidations().size(); i++) {
                failure = input.getValidations().get(i).check(text);
            }
            if (failure != null) {
                // The message uses the title, or the name when there is no title.
                String name = input.getTitle() != null ? input.getTitle() : input.getName();
                return ValidationResult.error(input.getControlId(), String.format(Utils.getLocalString(failure, MESSAGES.get(failure)), name));
            }
        }
        return ValidationResult.ok();
    }
}
