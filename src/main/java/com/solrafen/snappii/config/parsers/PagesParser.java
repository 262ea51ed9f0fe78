/*
 * Turns a screen's "pages" and "controls" JSON arrays into lists of SnappiiPage and Control, and
 * gives the other parsers small readers (text, number, flag) for optional keys. Each page is built
 * by a SnappiiPageExtendedParser and each control by ControlParser, one per JSON element and in
 * order. A missing array gives an empty list, not null.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.SnappiiPageExtendedParser;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "pages" of a screen, each with a title and its "controls".
 */
public class PagesParser {

    /**
     * Sets the button's pages, and its controls to those of all pages in order.
     */
    public static void parse(SnappiiButton button, JsonObject json, Gson gson, Config config) {
        List<SnappiiPage> pages = parseSnappiiPage(new SnappiiPageExtendedParser(), json, gson, config);
        List<Control> controls = new ArrayList<>();
        for (SnappiiPage page : pages) {
            // The flat list holds the pages' own Control objects page by page: pages with 2 and 3
            // controls give 5, in that order.
            controls.addAll(page.getControls());
        }
        button.setPages(pages);
        button.setControls(controls);
    }

    public static List<Control> parseControls(JsonObject json, Gson gson, Config config) {
        // A missing "controls" key is read as an empty array, so the result is an empty list.
        return parseControls(json.has(ControlProperty.CONTROLS) ? json.getAsJsonArray(ControlProperty.CONTROLS) : new JsonArray(), gson, config);
    }

    public static List<Control> parseControls(JsonArray array, Gson gson, Config config) {
        List<Control> controls = new ArrayList<>();
        for (JsonElement element : array) {
            // Each element must be a JSON object; getAsJsonObject throws IllegalStateException for
            // anything else.
            controls.add(ControlParser.parse(element.getAsJsonObject(), gson, config));
        }
        return controls;
    }

    public static String text(JsonObject json, String key) {
        // null only when the key is absent.
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    public static int number(JsonObject json, String key) {
        // An absent key gives 0, which is how ColorParser treats a missing red, green or blue.
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    /**
     * A setting that is on when given as "1" or true.
     */
    public static boolean flag(JsonObject json, String key) {
        // Compares the value's string form, so JSON true, "true", 1 and "1" count, while "TRUE", 2
        // or "yes" do not.
        return json.has(key) && ("1".equals(json.get(key).getAsString()) || "true".equals(json.get(key).getAsString()));
    }

    public static List<SnappiiPage> parseSnappiiPage(SnappiiPageExtendedParser parser, JsonObject json, Gson gson, Config config) {
        List<SnappiiPage> pages = new ArrayList<>();
        // A missing "pages" key gives no pages rather than null.
        JsonArray array = json.has(ControlProperty.PAGES) ? json.getAsJsonArray(ControlProperty.PAGES) : new JsonArray();
        for (JsonElement element : array) {
            pages.add(parser.parse(element.getAsJsonObject(), gson, config));
        }
        return pages;
    }
}
