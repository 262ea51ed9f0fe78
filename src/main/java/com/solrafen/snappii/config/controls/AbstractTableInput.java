package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

import java.util.Collections;
import java.util.List;

/**
 * An input of rows: its controls are the inputs of one row's form, and its rows may be kept in a
 * data source.
 */
public abstract class AbstractTableInput extends AbstractItemsSetInput {
    private int dataSourceId;

    public AbstractTableInput(SnappiiButton button) {
        super(button);
    }

    /**
     * The row's inputs are the "controls" of the JSON; they make the row form's one page.
     */
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        List<Control> rowControls = PagesParser.parseControls(json, gson, config);
        // The same list serves as both the controls and the one page's controls, so the row form
        // shows every row input on a single page.
        setControls(rowControls);
        // The page takes the input's own title.
        setPages(Collections.singletonList(new SnappiiPage(getTitle(), rowControls)));
        // Without the key, the id keeps its previous value, 0 for a new input.
        if (json.has("dataSourceId")) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
    }

    public int getDataSourceId() {
        return dataSourceId;
    }
}
