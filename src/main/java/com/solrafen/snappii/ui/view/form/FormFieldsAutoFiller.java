/*
 * Walks every page of a control and collects a default-flagged text value for each text input
 * whose default holds a user tag, with the tags filled from the signed-in user's login info.
 * setKey has no effect.
 */
package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a form's text inputs whose default names the signed-in user (as "<user.email>") with the
 * user's details.
 */
public class FormFieldsAutoFiller {
    public void setKey(String key) {
    }

    public List<SValue> getAutoFillValues(Control control) {
        List<SValue> values = new ArrayList<>();
        if (control.getPages() == null) {
            // A control without pages yields an empty list, not null.
            return values;
        }
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        for (SnappiiPage page : control.getPages()) {
            for (Control input : page.getControls()) {
                String defaultValue = input instanceof TextInput ? ((TextInput) input).getDefaultValue() : null;
                // Any "<user." in the default qualifies, as in "Hi <user.email>"; inputs that are
                // not text inputs never do.
                if (defaultValue != null && defaultValue.contains("<user.")) {
                    SValue value = new SValue(input.getControlId());
                    value.setTextValue(UserLoginInfo.replaceUserTags(defaultValue, user));
                    value.setDefault(true);
                    values.add(value);
                }
            }
        }
        return values;
    }
}
