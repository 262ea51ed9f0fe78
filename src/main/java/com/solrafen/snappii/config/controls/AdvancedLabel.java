/*
 * A label control that carries a text label theme, which its getter returns exactly as stored.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.themes.TextLabelTheme;

public class AdvancedLabel extends SnappiiButton {
    private TextLabelTheme textLabelTheme;

    public AdvancedLabel() {
    }

    public TextLabelTheme getTextLabelTheme() {
        return textLabelTheme;
    }
}
