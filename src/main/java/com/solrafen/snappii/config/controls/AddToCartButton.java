/*
 * A cart button built from an already parsed button; its own JSON adds no settings.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class AddToCartButton extends SnappiiButton {
    public AddToCartButton(SnappiiButton button, JsonObject json) {
        super(button);
    }
}
