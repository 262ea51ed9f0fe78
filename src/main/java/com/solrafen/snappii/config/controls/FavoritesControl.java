package com.solrafen.snappii.config.controls;

public class FavoritesControl extends SnappiiButton {
    public FavoritesControl(String controlId) {
        setControlId(controlId);
    }
}
