package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * One radio button of a group ("groupId", the id of the RadioGroup); "value" is what the group
 * takes when this button is chosen.
 */
public class RadioInput extends FormInput {
    private final String groupId;
    private final String value;

    public RadioInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // "groupId" is required: without it json.get returns null and this line throws.
        groupId = json.get("groupId").getAsString();
        // Without "value", the button's label becomes its value.
        value = json.has("value") ? json.get("value").getAsString() : getLabel();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getValue() {
        return value;
    }
}
