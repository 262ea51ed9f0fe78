package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.parsers.PagesParser;

/**
 * Builds one page of a multi-page control from its JSON: its title and its controls.
 */
public class SnappiiPageExtendedParser {

    public SnappiiPage parse(JsonObject pageObj, Gson gson, Config config) {
        // A page without "title" gets a null title.
        String title = pageObj.has("title") ? pageObj.get("title").getAsString() : null;
        // The page's controls are read from pageObj itself.
        return new SnappiiPage(title, PagesParser.parseControls(pageObj, gson, config));
    }
}
