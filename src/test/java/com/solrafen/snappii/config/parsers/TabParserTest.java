/*
 * Parses tab JSON objects with TabParser.jsonToTab against a fresh Config and checks which tabs
 * are skipped, the fallback for unknown types, the screen a tab opens, form pages and formula
 * permissions.
 */
package com.solrafen.snappii.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.NotificationsControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalFormControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabParserTest {

    private final Config config = new Config();

    private SnappiiButton tab(String json) {
        return (SnappiiButton) TabParser.jsonToTab(JsonParser.parseString(json).getAsJsonObject(), new Gson(), config);
    }

    @Test
    public void tabWithoutTypeIsSkippedAndUnknownTypesStayPlainTabs() {
        // Without tabType the parser returns null, so the tab is skipped.
        assertNull(tab("{\"tabId\":\"a\"}"));

        SnappiiButton plain = tab("{\"tabType\":\"Nothing\",\"tabId\":\"a\",\"tabName\":\"n\",\"title\":\"T\","
                + "\"initNavigationBarTitle\":\"Nav\"}");
        assertSame(SnappiiButton.class, plain.getClass());
        // initNavigationBarTitle wins over title: "Nav", not "T".
        assertEquals("Nav", plain.getTitle());
        assertEquals(Control.ControlView.TAB, plain.getControlView());
        // No image is given, yet a default image URL is filled in.
        assertEquals("http://storage.example/temp/app.png", plain.getImageUrl());
    }

    @Test
    public void screenBehindTheTabTakesTheTabsId() {
        SnappiiButton deals = tab("{\"tabType\":\"Deals\",\"tabId\":\"deals\",\"tabName\":\"n\",\"title\":\"Deals\"}");

        // The Deals tab wraps a NotificationsControl screen that takes the tab id "deals" and
        // FULL_SCREEN, while the tab button gets its own id; the screen in turn wraps a control
        // with id "notification-item".
        Control screen = deals.getControl();
        assertTrue(screen instanceof NotificationsControl);
        assertEquals("deals", screen.getControlId());
        assertNotEquals("deals", deals.getControlId());
        assertEquals(ControlType.FULL_SCREEN, screen.getControlType());
        assertSame(screen, config.getControlById("deals"));
        assertEquals("notification-item", ((SnappiiButton) screen).getControl().getControlId());
    }

    @Test
    public void formTabBecomesTheFormWithItsPages() {
        SnappiiButton form = tab("{\"tabType\":\"Form\",\"tabId\":\"f\",\"tabName\":\"n\",\"title\":\"Form\",\"formView\":{"
                + "\"pages\":[{\"title\":\"P1\",\"controls\":[{\"controlType\":\"TextInput\",\"controlId\":\"name\",\"scrollable\":\"1\"}]},"
                + "{\"title\":\"P2\",\"controls\":[]}]}}");

        // A Form tab is returned as the form itself, keeping the tab id, with pages from
        // formView.pages in order and their controls registered by id.
        assertTrue(form instanceof UniversalFormControl);
        assertEquals("f", form.getControlId());
        assertEquals(2, form.getPages().size());
        assertEquals("P1", form.getPages().get(0).getTitle());
        assertTrue(form.getPages().get(0).getControls().get(0) instanceof TextInput);
        assertSame(form.getPages().get(0).getControls().get(0), config.getControlById("name"));
    }

    @Test
    public void formulaPermissionShowsOnlyForShow() {
        SnappiiButton hidden = tab("{\"tabType\":\"Nothing\",\"tabId\":\"a\",\"tabName\":\"n\",\"title\":\"T\","
                + "\"permissionOption\":\"formula\",\"formulaType\":\"hide\",\"viewingFormula\":\"<x>\"}");

        // permissionOption "formula" with formulaType "hide" gives an inverted viewing formula
        // holding the text as given.
        assertTrue(hidden.getViewingFormula().isInverted());
        assertEquals("<x>", hidden.getViewingFormula().getFormula());
    }
}
