package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

import java.util.List;

/**
 * A table of rows in a form; "cellControls" lay out a row in the table, when given.
 */
public class TableInput extends AbstractTableInput {
    private List<Control> cellControls;
    private boolean hasServerSearchSettings;

    public TableInput(SnappiiButton button) {
        super(button);
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        super.parseFromJson(json, config, gson);
        // Only the key's presence counts. Its value is never read, so even null or an empty object
        // sets the flag.
        hasServerSearchSettings = json.has("serverSearchSettings");
        // Without the key, cellControls stays null rather than empty, so readers must check for
        // null.
        if (json.has("cellControls")) {
            cellControls = PagesParser.parseControls(json.getAsJsonArray("cellControls"), gson, config);
        }
    }

    /**
     * True when the table's rows come from a server search.
     */
    public boolean isHasServerSearchSettings() {
        return hasServerSearchSettings;
    }

    public List<Control> getCellControls() {
        return cellControls;
    }
}
