/*
 * A button built from a control id that stores a data source, a search text and an
 * exclude-from-search value, each set after construction.
 */
package com.solrafen.snappii.config.controls;

public class NearbyNoCategoriesButton extends SnappiiButton {
    private String dataSource;
    private String searchText;
    /**
     * This value is a String, not a boolean, so it is stored exactly as the text passed in.
     */
    private String excludeFromSearch;

    public NearbyNoCategoriesButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setExcludeFromSearch(String excludeFromSearch) {
        this.excludeFromSearch = excludeFromSearch;
    }
}
