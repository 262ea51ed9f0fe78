/*
 * Builds the chart's item list once, in the constructor, from the config's "items" array, turning
 * each entry's color object into an int through ColorParser. When the "items" key is absent, the
 * list stays empty.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.parsers.ColorParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of the items its config lists ("items": each a "title", a "value" and a "color").
 */
public class ChartControl extends SnappiiButton {
    private FieldId fieldId;
    /**
     * Filled only by the constructor; the getter returns this same list, so any change a caller
     * makes shows up in the control.
     */
    private final List<Item> items = new ArrayList<>();

    /**
     * One immutable slice of the chart: its title, its numeric value and its color as an int.
     */
    public static class Item {
        private final String title;
        private final double value;
        private final int color;

        Item(String title, double value, int color) {
            this.title = title;
            this.value = value;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public double getValue() {
            return value;
        }

        public int getColor() {
            return color;
        }
    }

    public ChartControl(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("items")) {
            for (JsonElement element : json.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                // Each entry needs "title", "value" and "color": a missing key makes get return
                // null, and the call made on that null throws, ending the whole parse. For
                // example, an entry with "value" 3 adds an item whose value is 3.0.
                items.add(new Item(item.get("title").getAsString(), item.get("value").getAsDouble(),
                        ColorParser.jsonToColor(item.getAsJsonObject("color"))));
            }
        }
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public List<Item> getItems() {
        return items;
    }
}
