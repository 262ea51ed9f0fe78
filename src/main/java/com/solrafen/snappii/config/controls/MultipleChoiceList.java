/*
 * A form input whose choices are read from the JSON "options" array in the constructor. Its
 * selection type is fixed there as well: it is MULTIPLE only when "multipleSelection" equals 1,
 * and SINGLE otherwise.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of one or more of its "options". Options from a data source filtered by a parent
 * list's choice ("dbOptions") are not read, so getDbOptions is null.
 */
public class MultipleChoiceList extends FormInput {

    public enum SelectionType {
        SINGLE, MULTIPLE
    }

    /**
     * Holds the id of a parent multiple-choice input. This class gives it no setter.
     */
    public static class DbOptions {
        private String parentMultipleInputId;

        public String getParentMultipleInputId() {
            return parentMultipleInputId;
        }
    }

    private String placeHolder;
    /**
     * A final list filled once by the constructor. getOptions returns this same list, not a copy.
     */
    private final List<String> options = new ArrayList<>();
    private final SelectionType selectionType;
    private DbOptions dbOptions;

    public MultipleChoiceList(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // A missing "options" key leaves the list empty. Elements are added in array order, and
        // duplicates are kept.
        if (json.has("options")) {
            for (JsonElement option : json.getAsJsonArray("options")) {
                options.add(option.getAsString());
            }
        }
        // The value is compared as an int: for example, 1 gives MULTIPLE, while 0, 2 or a missing
        // key give SINGLE. Because the field is final, the type cannot change after construction.
        selectionType = json.has("multipleSelection") && json.get("multipleSelection").getAsInt() == 1
                ? SelectionType.MULTIPLE : SelectionType.SINGLE;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public List<String> getOptions() {
        return options;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public DbOptions getDbOptions() {
        return dbOptions;
    }
}
