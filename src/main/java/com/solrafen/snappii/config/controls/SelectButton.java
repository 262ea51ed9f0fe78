/*
 * Reads the ids of the controls to refresh from the JSON "selectControls" array, once, in the
 * constructor.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A button that refreshes the controls it names ("selectControls").
 */
public class SelectButton extends SnappiiButton {
    private final List<String> selectControls = new ArrayList<>();

    public SelectButton(SnappiiButton button, JsonObject json) {
        super(button);
        // A missing key leaves the list empty. Ids are added in array order, and duplicates are
        // kept.
        if (json.has("selectControls")) {
            for (JsonElement id : json.getAsJsonArray("selectControls")) {
                selectControls.add(id.getAsString());
            }
        }
    }

    /**
     * Returns the final list itself, typed as a Collection.
     */
    public Collection<String> getSelectControls() {
        return selectControls;
    }
}
