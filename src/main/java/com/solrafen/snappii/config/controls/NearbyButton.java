/*
 * A button built from a control id that stores a data source, a tab type and a tab id as strings,
 * each set after construction.
 */
package com.solrafen.snappii.config.controls;

public class NearbyButton extends SnappiiButton {
    private String dataSource;
    private String tabType;
    private String tabId;

    public NearbyButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
