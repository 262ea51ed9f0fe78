package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.interfaces.Refreshable;

/**
 * Shows a value calculated from a data source; it is shown again when it is refreshed.
 */
public class DSCalculatedFieldView extends SSimpleLabelView implements Refreshable {

    public DSCalculatedFieldView(Context context, SnappiiButton control) {
        super(context, control);
    }

    @Override
    public void refresh() {
        // Passes the current value back through setValue so that the label shows it again.
        setValue(getValue());
    }
}
