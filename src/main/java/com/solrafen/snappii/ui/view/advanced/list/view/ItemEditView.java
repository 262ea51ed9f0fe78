/*
 * Opens the add or update form for a row by pushing a form value that holds the row. When the
 * control names no form, a form id is derived from the control id and the submission type. The
 * first time that id is unknown to the config, a default form is built and registered, so later
 * opens reuse it.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the form that adds or edits a row of the list: the control's own form, else one made
 * from the data source's fields (AdvancedControlDefaultForm), filled with the row.
 */
public class ItemEditView {
    private final AdvancedControl control;

    public ItemEditView(AdvancedControl control) {
        this.control = control;
    }

    public void add(DatasourceItem item, DatasourceItem parentItem) {
        open(item, control.getAddFormId(), DataSourceEnums.SubmissionType.ADD);
    }

    public void edit(DatasourceItem item, DatasourceItem parentItem) {
        open(item, control.getUpdateFormId(), DataSourceEnums.SubmissionType.UPDATE);
    }

    private void open(DatasourceItem item, String formId, DataSourceEnums.SubmissionType type) {
        Config config = SnappiiApplication.getConfig();
        if (formId == null) {
            // For a control id list1 and ADD, the derived id is list1-add, and UPDATE gives
            // list1-update.
            formId = control.getControlId() + "-" + type.name().toLowerCase();
            // Checked so that the default form for an id is built and registered only once.
            if (config.getControlById(formId) == null) {
                AdvancedControlDefaultForm form = new AdvancedControlDefaultForm(control, type, formId);
                form.setTitle(control.getTitle());
                // The form is registered both as a dynamic control and, through its generated
                // control, in the control map before the push.
                config.addDynamicControl(formId, form);
                config.addControlToControlMap(form.getControl(config));
            }
        }
        // The pushed value names the form id, whether configured or derived, and carries the row
        // being added or edited.
        SFormValue value = new SFormValue(formId);
        value.setDatasourceItem(item);
        SnappiiApplication.getFormManager().pushForm(value);
    }
}
