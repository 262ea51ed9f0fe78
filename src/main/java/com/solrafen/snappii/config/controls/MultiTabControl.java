package com.solrafen.snappii.config.controls;

public class MultiTabControl extends SnappiiButton {
    private String tabFontName;

    public MultiTabControl() {
    }

    public String getTabFontName() {
        return tabFontName;
    }
}
