/*
 * Evaluates formula strings against a fixed field map through FormulaEvaluator.evaluate, with each
 * <name> looked up through the map's get. It checks the formatted text, the truth tests, and the
 * FormulaException raised for bad input.
 */
package com.solrafen.snappii.formulas.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Map;

public class FormulaEvaluatorTest {

    /**
     * price and qty give 2.5 * 4 = 10; empty is blank text and on is the text true.
     */
    private final Map<String, String> fields = Map.of("price", "2.5", "qty", "4", "name", "Ann", "empty", "", "on", "true");

    private String eval(String formula) {
        return FormulaEvaluator.format(FormulaEvaluator.evaluate(formula, fields::get));
    }

    @Test
    public void arithmeticFollowsPrecedenceAndDropsTrailingZeros() {
        // 10.0 formats as 10, a negative fraction keeps its sign, and 1 / 3 shows full double
        // precision.
        assertEquals("10", eval("<price> * <qty>"));
        assertEquals("14", eval("2 + 3 * 4"));
        assertEquals("20", eval("(2 + 3) * 4"));
        assertEquals("-1.5", eval("1 - 2.5"));
        assertEquals("4", eval("<qty> + <empty>"));
        assertEquals("0.3333333333333333", eval("1 / 3"));
    }

    @Test
    public void plusJoinsTextsAndComparisonsUseNumbersWhenBothAreNumbers() {
        assertEquals("Ann 4", eval("<name> + ' ' + <qty>"));
        assertEquals("Ann!", eval("<name> & \"!\""));
        assertEquals("true", eval("<qty> > 10 - 7"));
        assertEquals("true", eval("<qty> = 4.0"));
        // Both sides of '10' < '9' are numbers, so 10 < 9 is false even though they are quoted; as
        // text it would be true. 'b' > 'a' compares as text.
        assertEquals("false", eval("'10' < '9'"));
        assertEquals("true", eval("'b' > 'a'"));
    }

    @Test
    public void conditionsAndFunctions() {
        assertEquals("true", eval("<on> AND NOT (<qty> < 1 OR <name> = 'Bob')"));
        // 10 > 20 is false, so IF takes its third argument. ROUND(2.5) gives 3 and ROUND(2.567, 2)
        // gives 2.57. MIN of a blank field and SUM with no arguments add nothing to MAX's 7.
        assertEquals("cheap", eval("IF(<price> * <qty> > 20, 'dear', 'cheap')"));
        assertEquals("3", eval("ROUND(2.5)"));
        assertEquals("2.57", eval("ROUND(2.567, 2)"));
        assertEquals("7", eval("MAX(1, 7, <qty>) + MIN(<empty>) - SUM()"));
        assertEquals("ANN3", eval("UPPER(<name>) & LEN('abc')"));
        assertTrue(FormulaEvaluator.isTrue(FormulaEvaluator.evaluate("ISEMPTY(<empty>)", fields::get)));
        // isTrue reads text: off counts as false and yes as true.
        assertFalse(FormulaEvaluator.isTrue("off"));
        assertTrue(FormulaEvaluator.isTrue("yes"));
    }

    @Test
    public void ifEvaluatesOnlyTheChosenBranch() {
        // The untaken branches divide by qty - 4 = 0, which is refused when evaluated (see the bad
        // list). These pass only because IF skips the branch it doesn't choose.
        assertEquals("0", eval("IF(<qty> = 4, 0, <price> / (<qty> - 4))"));
        assertEquals("0", eval("IF(<qty> > 4, <price> / (<qty> - 4), 0)"));
    }

    @Test
    public void badFormulasAreRefused() {
        // In order: unknown field, division by zero, unknown function, missing operand, unclosed
        // bracket, unclosed quote, text times number, IF with two arguments, and two values with
        // no operator between them.
        String[] bad = {"<nosuch> + 1", "1 / (<qty> - 4)", "FOO(1)", "2 +", "(1 + 2", "'open", "<name> * 2", "IF(1, 2)", "1 2"};
        for (String formula : bad) {
            try {
                eval(formula);
                fail(formula);
            } catch (FormulaEvaluator.FormulaException expected) {
                // refused as it should be
            }
        }
    }
}
