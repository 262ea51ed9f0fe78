package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The list of the user's saved cards that a card input opens.
 */
public class AdvancedCardList extends SnappiiButton implements DynamicControl {

    public AdvancedCardList(CardInput cardInput, Config config) {
        setControlId(cardInput.getControlId() + "-card-list");
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }
}
