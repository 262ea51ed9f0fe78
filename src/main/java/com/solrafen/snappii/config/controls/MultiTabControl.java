/*
 * A container control whose only field of its own is a tab font name, read through a getter.
 */
package com.solrafen.snappii.config.controls;

public class MultiTabControl extends SnappiiButton implements ContainerControl {
    private String tabFontName;

    public MultiTabControl() {
    }

    public String getTabFontName() {
        return tabFontName;
    }
}
