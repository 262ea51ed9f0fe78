/*
 * Parses a formula and evaluates it in the same pass, with one instance per formula. The instance
 * walks the text with pos, and each precedence level calls the next tighter one: or, and,
 * comparison, additive, multiplicative, unary, primary. Values stay as BigDecimal, Boolean or
 * String and are converted where used by toNumber, isTrue and format. A reference is resolved at
 * the moment it is read. Every argument of IF is parsed and evaluated, but skipping marks the
 * branch that won't be returned.
 */
package com.solrafen.snappii.formulas.tasks;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Evaluates a formula. A formula has numbers, "texts" in double or single quotes, TRUE and FALSE,
 * field references in angle brackets (<price>), the operators OR, AND, NOT, = != <> < <= > >=,
 * + - * / and & (joins texts), parentheses, and the functions IF, ROUND, ABS, MIN, MAX, SUM,
 * CONCAT, LEN, UPPER, LOWER and ISEMPTY. + adds when both sides are numbers and joins texts
 * otherwise; an empty value counts as 0 in arithmetic. A formula that can't be read, or that
 * names a field the resolver does not know, throws FormulaException.
 */
final class FormulaEvaluator {

    /**
     * Unchecked, so it passes up through the recursive parse methods without throws clauses.
     */
    static class FormulaException extends RuntimeException {
        FormulaException(String message) {
            super(message);
        }
    }

    private final String text;
    private final Function<String, String> resolver;
    /**
     * Index of the next unread character; each parse method moves it past what it consumed.
     */
    private int pos;
    /**
     * Set while an IF branch that won't be returned is being read; only the division-by-zero check
     * looks at it.
     */
    private boolean skipping;

    private FormulaEvaluator(String text, Function<String, String> resolver) {
        this.text = text;
        this.resolver = resolver;
    }

    /**
     * The resolver gives a reference's value, or null for a reference it does not know.
     */
    static Object evaluate(String formula, Function<String, String> resolver) {
        FormulaEvaluator evaluator = new FormulaEvaluator(formula, resolver);
        Object result = evaluator.or();
        evaluator.skipSpaces();
        // Parsing stops at the first token that no level accepts, so leftover text is rejected
        // here rather than dropped: "1+2)" throws on ")".
        if (evaluator.pos < formula.length()) {
            throw new FormulaException("Unexpected '" + formula.substring(evaluator.pos) + "' in " + formula);
        }
        return result;
    }

    static String format(Object value) {
        if (value instanceof BigDecimal) {
            // stripTrailingZeros can leave a negative scale (100 becomes 1E+2); setScale(0)
            // restores plain digits, so 100.00 prints "100" and 2.50 prints "2.5".
            BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
            return number.scale() < 0 ? number.setScale(0).toPlainString() : number.toPlainString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "true" : "false";
        }
        return String.valueOf(value);
    }

    static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        // Any other value is text. Number text is true when non-zero, so "0.0" is false. Other
        // text is true unless it is blank or, in any case, "false", "no" or "off"; so "abc" is
        // true.
        String text = ((String) value).trim();
        BigDecimal number = asNumber(text);
        if (number != null) {
            return number.signum() != 0;
        }
        return !text.isEmpty() && !"false".equalsIgnoreCase(text) && !"no".equalsIgnoreCase(text) && !"off".equalsIgnoreCase(text);
    }

    static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            // True is 1 and false is 0, so TRUE * 2 gives 2.
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = ((String) value).trim();
        // Blank text counts as 0, so an empty field takes part in arithmetic as 0; text that isn't
        // a number throws.
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal number = asNumber(text);
        if (number == null) {
            throw new FormulaException("'" + text + "' is not a number");
        }
        return number;
    }

    /**
     * Uses BigDecimal's own parser, which accepts "-5" and "1e3" but not "1,000"; null marks text
     * that isn't a number.
     */
    private static BigDecimal asNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return new BigDecimal(((String) value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isNumeric(Object value) {
        // Blank text counts as numeric, so + adds an empty field as 0 instead of joining it: "" +
        // 5 gives 5.
        return value instanceof BigDecimal || (value instanceof String && (((String) value).trim().isEmpty() || asNumber(value) != null));
    }

    private Object or() {
        // Both operands are always evaluated, because the right side has to be read to move pos
        // past it. The result becomes a Boolean once an OR appears.
        Object left = and();
        while (word("OR")) {
            Object right = and();
            left = isTrue(left) || isTrue(right);
        }
        return left;
    }

    private Object and() {
        Object left = comparison();
        while (word("AND")) {
            Object right = comparison();
            left = isTrue(left) && isTrue(right);
        }
        return left;
    }

    private Object comparison() {
        Object left = additive();
        // Two-character operators are tried before their one-character prefixes, so "<=" isn't
        // read as "<" followed by "=".
        String[] operators = {"==", "!=", "<>", "<=", ">=", "=", "<", ">"};
        for (String operator : operators) {
            if (symbol(operator)) {
                // Only one comparison is taken per level: in "1 < 2 < 3" the trailing "< 3" is
                // left unread, and evaluate then rejects it.
                return compare(operator, left, additive());
            }
        }
        return left;
    }

    private boolean compare(String operator, Object left, Object right) {
        int order;
        // Numeric sides compare as numbers, so a blank field = 0 is true and "10" > "9" is true.
        // Two blanks, or any non-numeric side, compare as formatted text, so TRUE = "true" holds
        // but TRUE = "TRUE" doesn't.
        if (isNumeric(left) && isNumeric(right) && !(isBlank(left) && isBlank(right))) {
            order = toNumber(left).compareTo(toNumber(right));
        } else {
            order = format(left).compareTo(format(right));
        }
        switch (operator) {
            case "=":
            case "==":
                return order == 0;
            case "!=":
            case "<>":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            default:
                return order >= 0;
        }
    }

    private static boolean isBlank(Object value) {
        return value instanceof String && ((String) value).trim().isEmpty();
    }

    private Object additive() {
        Object left = multiplicative();
        while (true) {
            if (symbol("+")) {
                Object right = multiplicative();
                // Left-associative: 1 + "a" gives "1a", field texts "2" + "3" give 5, and 1 + 2 &
                // 3 gives "33".
                left = isNumeric(left) && isNumeric(right) ? toNumber(left).add(toNumber(right)) : format(left) + format(right);
            } else if (symbol("&")) {
                left = format(left) + format(multiplicative());
            } else if (symbol("-")) {
                // Minus is always arithmetic, so non-numeric text on either side throws.
                left = toNumber(left).subtract(toNumber(multiplicative()));
            } else {
                return left;
            }
        }
    }

    private Object multiplicative() {
        Object left = unary();
        while (true) {
            if (symbol("*")) {
                left = toNumber(left).multiply(toNumber(unary()));
            } else if (symbol("/")) {
                // The divisor is evaluated even while skipping, so its own errors, such as an
                // unknown field, still throw.
                BigDecimal divisor = toNumber(unary());
                if (divisor.signum() != 0) {
                    // DECIMAL64 rounds to 16 significant digits, half-even, so 1 / 3 gives
                    // 0.3333333333333333 instead of failing on a non-terminating quotient.
                    left = toNumber(left).divide(divisor, MathContext.DECIMAL64);
                } else if (!skipping) {
                    throw new FormulaException("Division by zero");
                }
            } else {
                return left;
            }
        }
    }

    private Object unary() {
        // Minus and NOT recurse into unary, so they stack ("--2" is 2) and bind tighter than * and
        // /.
        if (symbol("-")) {
            return toNumber(unary()).negate();
        }
        if (word("NOT") || symbol("!")) {
            return !isTrue(unary());
        }
        return primary();
    }

    private Object primary() {
        skipSpaces();
        if (pos >= text.length()) {
            throw new FormulaException("Unexpected end of " + text);
        }
        char c = text.charAt(pos);
        // Parentheses restart at or, the loosest level.
        if (symbol("(")) {
            Object value = or();
            expect(")");
            return value;
        }
        if (c == '"' || c == '\'') {
            // Text ends at the next quote of the same kind, with no escape; a quote of that kind
            // can appear inside only by using the other kind around it.
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw new FormulaException("Unclosed text in " + text);
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return value;
        }
        if (c == '<') {
            // A reference ends at the first '>', and its trimmed content goes to the resolver.
            int end = text.indexOf('>', pos);
            if (end < 0) {
                throw new FormulaException("Unclosed reference in " + text);
            }
            String reference = text.substring(pos + 1, end).trim();
            pos = end + 1;
            String value = resolver.apply(reference);
            // Null means unknown and throws; an empty string is a valid blank value.
            if (value == null) {
                throw new FormulaException("Unknown field <" + reference + ">");
            }
            return value;
        }
        // Digits and dots are taken greedily, with no sign or exponent, so "1.2.3" or a lone "."
        // reach toNumber and throw there.
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return toNumber(text.substring(start, pos));
        }
        if (Character.isLetter(c)) {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            // Upper-casing makes true, false and function names case-insensitive.
            String name = text.substring(start, pos).toUpperCase();
            if ("TRUE".equals(name) || "FALSE".equals(name)) {
                return "TRUE".equals(name);
            }
            // Any other word must start a function call, so a bare word such as abc throws "'('
            // expected".
            expect("(");
            List<Object> args = new ArrayList<>();
            if (!symbol(")")) {
                do {
                    // Saving and restoring outer means a nested IF can't clear the flag, so
                    // everything inside a skipped branch stays skipped.
                    boolean outer = skipping;
                    // For IF, the second argument is skipped when the condition is false and the
                    // third when it is true. In IF(<q> = 0, 0, 10 / <q>) with q blank, the
                    // condition is true, so 10 / <q> is read while skipping and the IF gives 0.
                    skipping |= "IF".equals(name) && !args.isEmpty() && isTrue(args.get(0)) == (args.size() == 2);
                    args.add(or());
                    skipping = outer;
                } while (symbol(","));
                expect(")");
            }
            return call(name, args);
        }
        throw new FormulaException("Unexpected '" + c + "' in " + text);
    }

    private Object call(String name, List<Object> args) {
        switch (name) {
            case "IF":
                arity(name, args, 3);
                // The arguments are already evaluated; this only picks one of them.
                return isTrue(args.get(0)) ? args.get(1) : args.get(2);
            case "ROUND":
                // Digits default to 0, and values past the second are ignored. Rounding is
                // half-up: ROUND(2.345, 2) gives 2.35, and ROUND(1250, -2) gives 1.3E+3, which
                // formats as "1300".
                int digits = args.size() > 1 ? toNumber(args.get(1)).intValue() : 0;
                return toNumber(args.get(0)).setScale(digits, RoundingMode.HALF_UP);
            case "ABS":
                arity(name, args, 1);
                return toNumber(args.get(0)).abs();
            case "MIN":
            case "MAX":
            case "SUM":
                // Takes any number of values, each converted by toNumber, so a blank value is 0;
                // with no values the result is 0.
                BigDecimal result = null;
                for (Object arg : args) {
                    BigDecimal number = toNumber(arg);
                    result = result == null ? number
                            : "SUM".equals(name) ? result.add(number)
                            : "MIN".equals(name) ? result.min(number) : result.max(number);
                }
                return result == null ? BigDecimal.ZERO : result;
            case "CONCAT":
                StringBuilder joined = new StringBuilder();
                for (Object arg : args) {
                    joined.append(format(arg));
                }
                return joined.toString();
            case "LEN":
                arity(name, args, 1);
                // Counts the characters of the formatted value, so LEN(10.50) is 4 ("10.5").
                return BigDecimal.valueOf(format(args.get(0)).length());
            case "UPPER":
                arity(name, args, 1);
                return format(args.get(0)).toUpperCase();
            case "LOWER":
                arity(name, args, 1);
                return format(args.get(0)).toLowerCase();
            case "ISEMPTY":
                arity(name, args, 1);
                // Only blank text is empty; 0 and FALSE format as "0" and "false", so they are
                // not.
                return format(args.get(0)).trim().isEmpty();
            default:
                throw new FormulaException("Unknown function " + name);
        }
    }

    private static void arity(String name, List<Object> args, int count) {
        if (args.size() != count) {
            throw new FormulaException(name + " takes " + count + " values");
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean symbol(String symbol) {
        skipSpaces();
        // Matches exactly with no boundary check, unlike word.
        if (text.startsWith(symbol, pos)) {
            pos += symbol.length();
            return true;
        }
        return false;
    }

    private boolean word(String word) {
        skipSpaces();
        int end = pos + word.length();
        // Case-insensitive, and the next character must not be a letter or digit, so "ORDER"
        // doesn't match OR.
        if (text.regionMatches(true, pos, word, 0, word.length())
                && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }

    private void expect(String symbol) {
        if (!symbol(symbol)) {
            throw new FormulaException("'" + symbol + "' expected in " + text);
        }
    }
}
