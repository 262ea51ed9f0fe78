/*
 * Checks the input validation rules, and the form validator that applies them to parsed form
 * controls. The first test runs each rule from ValidationsFactory against empty text, a valid
 * sample and an invalid sample. The second test parses two required text inputs from JSON, makes
 * one value invisible, and follows the validator's result as the visible email value goes from
 * empty to malformed to valid.
 */
package com.solrafen.snappii.ui.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void rulesPassEmptyTextAndCheckTheirFormat() {
        Validation[] rules = {ValidationsFactory.email(), ValidationsFactory.webAddress(), ValidationsFactory.phone(),
                ValidationsFactory.zip(), ValidationsFactory.ssn(), ValidationsFactory.maxNumber(BigDecimal.TEN),
                ValidationsFactory.maxChars(3), ValidationsFactory.customRegex("[a-z]+"), ValidationsFactory.password()};
        String[] good = {"a.b@c.org", "https://example.com/x?y=1", "+1 (555) 123-4567", "12345-6789", "123-45-6789", "9.5", "abc", "abc", "secret"};
        String[] bad = {"a@b", "not a site", "12ab", "1234", "12-345-678", "11", "abcd", "ABC", "short"};
        // The rules, good and bad arrays line up by index. Each rule accepts empty text, returns
        // null for its good sample and returns a message for its bad one. The sample text is
        // passed as the assertion message so that a failure names it.
        for (int i = 0; i < rules.length; i++) {
            assertNull(rules[i].check(""));
            assertNull(good[i], rules[i].check(good[i]));
            assertNotNull(bad[i], rules[i].check(bad[i]));
        }
        // Text that is not a number at all gets the "validationNumber" result from maxNumber, not
        // a range failure.
        assertEquals("validationNumber", ValidationsFactory.maxNumber(BigDecimal.TEN).check("ten"));
    }

    @Test
    public void formValidatorSkipsHiddenInputsAndNamesTheFirstFailure() {
        Config config = new Config();
        Gson gson = new Gson();
        // Both controls are required. The first one is skipped only because its value is marked
        // invisible below.
        FormInput hidden = (FormInput) ControlParser.parse(JsonParser.parseString(
                "{\"controlType\":\"TextInput\",\"controlId\":\"h\",\"title\":\"Hidden\",\"scrollable\":\"0\",\"required\":\"1\"}").getAsJsonObject(), gson, config);
        FormInput email = (FormInput) ControlParser.parse(JsonParser.parseString(
                "{\"controlType\":\"TextInput\",\"controlId\":\"e\",\"title\":\"Mail\",\"scrollable\":\"0\",\"dataType\":\"email\",\"required\":\"1\"}").getAsJsonObject(), gson, config);
        SFormValue form = new SFormValue("f");
        SValue hiddenValue = new SValue("h");
        hiddenValue.setVisible(false);
        form.addControlValue(hiddenValue);
        SValue emailValue = new SValue("e");
        form.addControlValue(emailValue);

        // The hidden required input is empty but skipped, so the first failure is the email,
        // reported by its controlId with its title in the message.
        ValidationResult missing = new FormValidator().validateForm(List.of(hidden, email), form);
        assertEquals("e", missing.getControlId());
        assertEquals("Please fill in \"Mail\".", missing.getMessage());
        emailValue.setTextValue("x@y");
        // "x@y" is filled in but fails the email format, so the message changes from missing to
        // invalid.
        assertEquals("\"Mail\" is not a valid email address.", new FormValidator().validateForm(List.of(hidden, email), form).getMessage());
        emailValue.setTextValue("x@y.z");
        // With a valid address every visible input passes, and the status is 0.
        assertEquals(0, new FormValidator().validateForm(List.of(hidden, email), form).getStatus());
    }
}
