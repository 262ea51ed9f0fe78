package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * The list of the user's saved cards that a card input opens: the rows of the payment settings'
 * cards data source, each shown as its brand and number; a card can be deleted.
 */
public class AdvancedCardList extends AdvancedControl implements DynamicControl {

    public AdvancedCardList(CardInput cardInput, Config config) {
        // For example, card input "c1" gives "c1-card-list".
        setControlId(cardInput.getControlId() + "-card-list");
        // A localized title when the config has one. A null gives "Saved cards", but an empty
        // string stays empty.
        setTitle(StringUtils.defaultString(config.getLocalString("savedCardsButton"), "Saved cards"));
        // Needs payment settings in the config. A null there throws here.
        setDataSourceId(config.getPaymentSettings().getCardsDataSourceId());
        String[] fields = {"Brand", "Number"};
        for (int i = 0; i < fields.length; i++) {
            // Labels sit side by side in one row. Brand is at left 10 with width 110, and Number
            // at left 120 with width 220, both 12 down and 24 high.
            getCellControls().add(fieldLabel(config, fields[i], new SnappiiFrame(12, 10 + 110 * i, 110 + 110 * i, 24)));
        }
    }

    @Override
    public int getCellViewHeight() {
        // Fits the labels, which end at 12 + 24 = 36.
        return 48;
    }

    @Override
    public boolean isUserHasDeletePermission() {
        // Deleting a saved card is always allowed.
        return true;
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }
}
