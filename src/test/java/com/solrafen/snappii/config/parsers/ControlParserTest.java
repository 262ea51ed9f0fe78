/*
 * Parses single control JSON objects with ControlParser.parse and checks the resulting class, type
 * and id, registration in the Config by id, error wrapping, TextInput validations per dataType,
 * Label field binding and the enable and show formula helpers.
 */
package com.solrafen.snappii.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.VideoButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlParserTest {

    /**
     * JUnit makes a new instance per test method, so each test registers controls in its own
     * Config.
     */
    private final Config config = new Config();

    private Control parse(String json) {
        return ControlParser.parse(JsonParser.parseString(json).getAsJsonObject(), new Gson(), config);
    }

    @Test
    public void unknownTypeStaysAPlainButtonAndIsRegistered() {
        // An unknown type falls back to a plain SnappiiButton of type BUTTON_TEXT and is still
        // registered under its id.
        Control control = parse("{\"controlType\":\"NoSuchControl\",\"controlId\":\"x\",\"title\":\"Go\"}");

        assertSame(SnappiiButton.class, control.getClass());
        assertEquals(ControlType.BUTTON_TEXT, control.getControlType());
        assertSame(control, config.getControlById("x"));
    }

    @Test
    public void controlOpenedFromAButtonKeepsTheConfiguredId() {
        SnappiiButton button = (SnappiiButton) parse("{\"controlType\":\"VideoButton\",\"controlId\":\"v\",\"imageUrl\":\"i.png\"}");

        // A VideoButton parses to a button wrapping a VideoButton control: the inner control takes
        // the configured id "v" and FULL_SCREEN, the outer button gets another id, and both are
        // registered.
        Control video = button.getControl();
        assertTrue(video instanceof VideoButton);
        assertEquals("v", video.getControlId());
        assertEquals(ControlType.FULL_SCREEN, video.getControlType());
        assertNotEquals("v", button.getControlId());
        assertSame(video, config.getControlById("v"));
        assertSame(button, config.getControlById(button.getControlId()));
    }

    @Test
    public void errorsNameTheControlAndKeepTheCause() {
        try {
            // The NullPointerException raised while parsing this Label is kept as the cause of an
            // IllegalArgumentException whose message follows "Error at" with type, title and name
            // joined by two spaces.
            parse("{\"controlType\":\"Label\",\"title\":\"Price\",\"name\":\"price\"}");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid config. Cannot parse controls. Error at Label  Price  price", e.getMessage());
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void textInputGetsTheValidationOfItsDataType() {
        // Every TextInput here sets scrollable; a validation returns a message key on failure and
        // null on success.
        TextInput email = (TextInput) parse("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"dataType\":\"email\"}");
        TextInput number = (TextInput) parse("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"dataType\":\"number\",\"maxValue\":10}");
        TextInput unlimited = (TextInput) parse("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"dataType\":\"number\"}");
        TextInput custom = (TextInput) parse("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"dataType\":\"custom\","
                + "\"instructions\":{\"validationRegex\":\"[A-Z]{3}\"}}");
        TextInput password = (TextInput) parse("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"dataType\":\"password\"}");

        assertEquals("validationEmail", email.getValidations().get(0).check("nobody"));
        assertNull(email.getValidations().get(0).check("a@b.org"));
        // With maxValue 10, "11" fails; without maxValue the number input gets no validation at
        // all.
        assertEquals("validationMaxNumber", number.getValidations().get(0).check("11"));
        assertTrue(unlimited.getValidations().isEmpty());
        // The pattern [A-Z]{3} comes from instructions.validationRegex, so "ABC" passes and
        // lowercase "abc" fails.
        assertNull(custom.getValidations().get(0).check("ABC"));
        assertEquals("validationCustom", custom.getValidations().get(0).check("abc"));
        assertTrue(password.getValidations().isEmpty());
    }

    @Test
    public void labelBindsAFieldOnlyForALoneReference() {
        String color = "\"color\":{\"red\":1},\"fontSize\":12";
        // A text that is just "<price>" binds field "price" and leaves the text null;
        // useDataSource "0" keeps it as literal text.
        Label bound = (Label) parse("{\"controlType\":\"Label\"," + color + ",\"text\":\"<price>\"}");
        Label literal = (Label) parse("{\"controlType\":\"Label\"," + color + ",\"text\":\"<price>\",\"useDataSource\":\"0\"}");

        assertEquals("price", bound.getTextFieldId().getId());
        assertNull(bound.getText());
        assertEquals("<price>", literal.getText());
    }

    @Test
    public void formulasAreReadOnlyWhenSwitchedOnAndInvertedUnlessEnableOrShow() {
        JsonObject json = JsonParser.parseString("{\"useFormulaForEnable\":\"1\",\"formulaEnableType\":\"disable\","
                + "\"enableFormula\":\"<a> > 1\",\"useFormulaForViewingNew\":\"0\",\"viewingFormulaNew\":\"x\"}").getAsJsonObject();

        // The enable formula, switched on with type "disable", comes back inverted; the viewing
        // formula is switched off with "0", so it is null despite its text.
        Formula enable = ControlParser.parseEnableDisableFormula(json);
        assertTrue(enable.isInverted());
        assertEquals("<a> > 1", enable.getFormula());
        assertNull(ControlParser.parseShowHideFormula(json));
    }
}
