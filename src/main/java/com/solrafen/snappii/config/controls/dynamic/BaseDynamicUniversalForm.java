package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.utils.ServerSearchConditions;

/**
 * A form the app makes itself rather than reads from the config.
 */
public abstract class BaseDynamicUniversalForm extends UniversalFormControl {

    /**
     * A made form is built on a new, empty button, because there is no configured button for it to
     * take settings from.
     */
    protected BaseDynamicUniversalForm() {
        super(new SnappiiButton());
    }

    public abstract boolean isShowSubmitButton();

    public abstract boolean isShowClearButton();

    public abstract int getSubmitButtonType();

    /**
     * The action that writes the form to its data source.
     */
    public abstract FormAction getDataSourceAction();

    public abstract int getControlViewType();

    /**
     * The filter that picks the rows an update changes; null for the row the form was opened with.
     */
    public abstract ServerSearchConditions getUpdateActionServerFilter();
}
