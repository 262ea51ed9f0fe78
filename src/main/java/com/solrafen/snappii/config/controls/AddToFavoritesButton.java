package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

/**
 * A button in a list's cell that adds the cell's row to the favorites: by reference
 * ("favoritesMode": "Reference", the favorite shows the row's values as they are now) or as a
 * copy; "referenceMapping" ({"favorites field": "row field"}) says which values it takes, and
 * "detailViewId" where its detail shows.
 */
public class AddToFavoritesButton extends SnappiiButton {
    private final String favoritesMode;
    private final String referenceMapping;
    private final String detailViewId;

    public AddToFavoritesButton(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // A missing key means "Copy".
        favoritesMode = json.has("favoritesMode") ? json.get("favoritesMode").getAsString() : "Copy";
        // Kept as JSON text; a missing mapping becomes the empty object "{}".
        referenceMapping = json.has("referenceMapping") ? json.get("referenceMapping").toString() : "{}";
        // May be null when the key is absent.
        detailViewId = PagesParser.text(json, "detailViewId");
    }

    public String getFavoritesMode() {
        return favoritesMode;
    }

    public String getReferenceMapping() {
        return referenceMapping;
    }

    public String getDetailViewId() {
        return detailViewId;
    }
}
