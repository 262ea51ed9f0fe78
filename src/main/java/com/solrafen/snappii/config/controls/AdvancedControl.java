package com.solrafen.snappii.config.controls;

/**
 * A control that shows the rows of a data source.
 */
public abstract class AdvancedControl extends SnappiiButton {
    private int dataSourceId;

    public AdvancedControl(SnappiiButton button) {
        super(button);
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
