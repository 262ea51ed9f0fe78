package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.AdvancedList;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.FormReportListControl;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.utils.Utils;

/**
 * Builds the controls that show a data source: lists, galleries, maps, report lists, table
 * selections and calendars (carts stay plain buttons here). A tab, or a control framed in
 * a page ("frameType": "framedView"), is the control itself; any other is opened full screen from
 * its button, which gets a new id while the control keeps the configured one.
 */
public class AdvancedControlParser {

    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        AdvancedControl control;
        // Read before the switch because it decides both the calendar's kind and the control type.
        boolean framed = "framedView".equals(PagesParser.text(json, "frameType"));
        switch (type) {
            case "AdvancedListButton":
            case "AdvancedListTab":
                control = new AdvancedList(button);
                break;
            case "AdvancedGalleryButton":
            case "AdvancedGalleryTab":
                control = new AdvancedGalleryControl(button);
                break;
            case "AdvancedMapButton":
            case "AdvancedMapTab":
                control = new AdvancedMapControl(button);
                break;
            case "FormReportListButton":
            case "FormReportListTab":
                control = new FormReportListControl(button);
                break;
            case "TableSelectionInput":
                control = new TableSelectionControl(button);
                break;
            case "CalendarButton":
            case "CalendarTab":
                // A calendar framed in a page picks a range of dates.
                control = framed ? new FramedCaledarButton(button) : new CalendarButton(button);
                break;
            // Any other type, carts included, is returned as the plain button and is not parsed
            // here.
            default:
                return button;
        }
        control.parseFromJson(json, gson, config);
        if (framed) {
            control.setControlType(ControlType.FRAME);
            return control;
        }
        control.setControlType(ControlType.FULL_SCREEN);
        // A tab is returned as is under its configured id. ConfigParser adds tabs to the control
        // map itself.
        if (type.endsWith("Tab")) {
            return control;
        }
        // Registered under the configured id before the button is renamed, so the control stays
        // findable by that id. The button's new guid cannot clash with it.
        config.addControlToControlMap(control);
        button.setControlId(Utils.guid());
        button.setControl(control);
        return button;
    }
}
