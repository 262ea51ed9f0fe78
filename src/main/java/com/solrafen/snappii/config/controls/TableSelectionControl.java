package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks rows of a data source for a form: into a table input, or copying a row's fields into the
 * form's inputs (DATA_MAPPING).
 */
public class TableSelectionControl extends AdvancedControl {

    public enum SelectionMode {
        SINGLE, MULTIPLE, DATA_MAPPING
    }

    /**
     * SINGLE when the key is absent. fields starts as an empty list.
     */
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private boolean selectAllOnLoad;
    private boolean disablePaging;

    public TableSelectionControl(SnappiiButton button) {
        super(button);
    }

    /**
     * False for null, as instanceof is.
     */
    public static boolean isTableSelectionControl(Control control) {
        return control instanceof TableSelectionControl;
    }

    /**
     * Keys: "selectionMode" (single, multiple or dataMapping), "fields" (the mappings of the row's
     * fields to the form's inputs), "selectAllOnLoad" and "disablePaging".
     */
    @Override
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        super.parseFromJson(json, gson, config);
        if (json.has("selectionMode")) {
            // A JSON null or an object here throws from getAsString.
            String mode = json.get("selectionMode").getAsString();
            // The match is case-sensitive, and anything else gives SINGLE. So "Multiple", "single"
            // and unknown values all become SINGLE.
            selectionMode = "multiple".equals(mode) ? SelectionMode.MULTIPLE
                    : "dataMapping".equals(mode) ? SelectionMode.DATA_MAPPING : SelectionMode.SINGLE;
        }
        if (json.has("fields")) {
            // Replaces the default list. A JSON null value leaves fields null.
            fields = gson.fromJson(json.get("fields"), new TypeToken<List<TableSelectionDataMapping>>() {
            }.getType());
        }
        // These two are assigned on every parse. selectionMode and fields keep their earlier value
        // when their key is absent.
        selectAllOnLoad = PagesParser.flag(json, "selectAllOnLoad");
        disablePaging = PagesParser.flag(json, "disablePaging");
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    public boolean isSelectAllOnLoad() {
        return selectAllOnLoad;
    }

    public boolean isDisablePaging() {
        return disablePaging;
    }
}
