package com.solrafen.snappii.config;

import com.solrafen.snappii.config.controls.AdvancedControl;

/**
 * A form's action that adds a row to a data-source control's data source (type 1) or updates the
 * row the form was opened with (type 2).
 */
public class AdvancedControlAction extends FormAction {
    /**
     * Any other type, such as 2, is an update of the form's row.
     */
    public static final int ADD = 1;

    private final int type;

    private AdvancedControlAction(int dataSourceId, int type) {
        // Every such action has the type "submitByDatasource"; only isAdd tells add from update.
        super("submitByDatasource", dataSourceId);
        this.type = type;
    }

    public static FormAction from(AdvancedControl control, int type) {
        return new AdvancedControlAction(control.getDataSourceId(), type);
    }

    public boolean isAdd() {
        return type == ADD;
    }
}
