/*
 * A form input that keeps a list control's id, set through its setter; parseFromJson reads no
 * keys.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class AddressInput extends FormInput {
    private String listControlId;

    public AddressInput(SnappiiButton button) {
        super(button);
    }

    public void setListControlId(String listControlId) {
        this.listControlId = listControlId;
    }

    public void parseFromJson(JsonObject json, Config config, Gson gson) {
    }
}
