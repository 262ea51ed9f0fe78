/*
 * Wraps a card input's saved-card list in a button screen whose id is the input's id plus
 * "-card-list-wrapper", so the list opens like any other screen; as a dynamic control it returns
 * itself, whatever the config.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The screen around a card input's saved-card list.
 */
public class AdvancedCardListWrapper extends SnappiiButton implements DynamicControl {

    public AdvancedCardListWrapper(CardInput cardInput, AdvancedCardList cardList) {
        setControlId(cardInput.getControlId() + "-card-list-wrapper");
        setControl(cardList);
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }
}
