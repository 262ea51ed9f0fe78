/*
 * Builds Validation rules that return null on a pass or a message key that FormValidator looks up,
 * plus a ValueValidation for whole values. The text rules let empty text pass, leaving a required
 * value to the input's required flag.
 */
package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class ValidationsFactory {

    /**
     * A check of a whole value.
     */
    public interface ValueValidation {
        ValidationResult validate(SValue value);
    }

    /**
     * Fails for an empty value, as a required input's check does.
     */
    public static ValueValidation empty() {
        // The key is returned as the message itself, unformatted.
        return value -> value.isEmpty() ? ValidationResult.error(value.getControlId(), "validationRequired") : ValidationResult.ok();
    }

    public static Validation password() {
        // Counts untrimmed characters, so "  abcd" passes with 6.
        return value -> value.isEmpty() || value.length() >= 6 ? null : "validationPassword";
    }

    public static Validation email() {
        return regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+", "validationEmail");
    }

    public static Validation webAddress() {
        return regex("(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?([/?#]\\S*)?", "validationWebAddress");
    }

    public static Validation phone() {
        return regex("\\+?[\\d\\s().-]{7,}", "validationPhone");
    }

    public static Validation zip() {
        return regex("\\d{5}(-\\d{4})?", "validationZip");
    }

    public static Validation ssn() {
        return regex("\\d{3}-?\\d{2}-?\\d{4}", "validationSsn");
    }

    public static Validation maxNumber(BigDecimal max) {
        return value -> {
            if (value.isEmpty()) {
                return null;
            }
            try {
                // The trimmed text is parsed: with max 12, "12.50" gives validationMaxNumber, and
                // "abc" gives validationNumber.
                return new BigDecimal(value.trim()).compareTo(max) <= 0 ? null : "validationMaxNumber";
            } catch (NumberFormatException e) {
                return "validationNumber";
            }
        };
    }

    public static Validation maxChars(int max) {
        // Counts the untrimmed length, spaces included.
        return value -> value.length() <= max ? null : "validationMaxChars";
    }

    public static Validation customRegex(String regex) {
        return regex(regex, "validationCustom");
    }

    /**
     * The pattern is compiled once per rule, and matches needs the whole trimmed text, so a zip of
     * "12345-678" fails.
     */
    private static Validation regex(String regex, String messageKey) {
        Pattern pattern = Pattern.compile(regex);
        return value -> value.isEmpty() || pattern.matcher(value.trim()).matches() ? null : messageKey;
    }
}
