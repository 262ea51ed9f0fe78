/*
 * Names a card's brand from the leading digits of its number.
 */
package com.solrafen.snappii.payments.util;

/**
 * Tells a card's brand from its number.
 */
public class CreditCardValidator {

    public String getType(String number) {
        // Separators are stripped first, and the first matching rule wins. "4111 1111" gives Visa,
        // "2221..." gives MasterCard, and null or no match gives "Unknown".
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.startsWith("4")) {
            return "Visa";
        }
        if (digits.matches("(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        }
        if (digits.matches("3[47].*")) {
            return "American Express";
        }
        if (digits.matches("(6011|65).*")) {
            return "Discover";
        }
        return "Unknown";
    }
}
