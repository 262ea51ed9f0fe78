package com.solrafen.snappii.config.controls.dynamic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The list of the user's saved addresses that an address input opens.
 */
public class AdvancedAddressList extends SnappiiButton {

    /**
     * The id is derived from the input's, so "a1" gives "a1-address-list" and each address input
     * gets a distinct list id. Other settings start at their defaults.
     */
    public AdvancedAddressList(AddressInput addressInput) {
        setControlId(addressInput.getControlId() + "-address-list");
    }

    public void fromJson(JsonObject json, Config config, Gson gson) {
    }
}
