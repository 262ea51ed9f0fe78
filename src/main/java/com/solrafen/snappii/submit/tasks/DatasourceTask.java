/*
 * Builds a map from data-source field id to text out of the form's inputs that are bound to a
 * field, then writes it through DataSourceManager. It updates the row the form was opened with
 * when that row belongs to the action's data source, and adds a new row otherwise. It reports a
 * text-less "status" result and is flagged able to run offline.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.TaskActionResult;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the form's inputs to their fields of a data source ("submitByDatasource"): updates the
 * row the form was opened with, else adds a row. Offline the data sources keep the write.
 */
class DatasourceTask extends FormSubmitTask {

    DatasourceTask(FormAction action, SubmitFormData data) {
        super(action, data);
    }

    @Override
    protected ActionResult perform() throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (SValue value : data.getFormValue().getValues()) {
            Control control = SnappiiApplication.getConfig().getControlById(value.getControlId());
            // Values whose control is not a FormInput, or has no field id, are skipped and never
            // written.
            if (control instanceof FormInput && ((FormInput) control).getFieldId() != null) {
                // An empty value is written as "", so the field is cleared rather than left as it
                // was.
                fields.put(((FormInput) control).getFieldId().getId(), value.isEmpty() ? "" : value.getTextValue());
            }
        }
        int dataSourceId = getAction().getDataSourceId();
        DatasourceItem item = data.getFormValue().getDatasourceItem();
        // Updates only when the form's item has a primary key and comes from this same data
        // source. For example, an item from source 5 with the action targeting source 7 falls
        // through to add. The null check comes first because the Integer id is unboxed in the
        // comparison.
        if (item != null && item.getPrimaryKey() != null && item.getDataSourceId() != null && item.getDataSourceId() == dataSourceId) {
            DataSourceManager.getInstance().update(UpdateDataQuery.create(dataSourceId, item.getPrimaryKey(), fields));
        } else {
            DataSourceManager.getInstance().add(AddDataQuery.create(dataSourceId, fields));
        }
        // A "status" result with no text or reports.
        return new TaskActionResult(getAction().getActionType(), "status", null, null);
    }

    @Override
    public boolean canRunOffline() {
        // This is the only task shown that says it can run offline.
        return true;
    }
}
