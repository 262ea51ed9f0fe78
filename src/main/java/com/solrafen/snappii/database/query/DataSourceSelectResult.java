package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the selected rows and the number of rows on all pages.
 */
public class DataSourceSelectResult extends DataSourceOperationResult {
    private static final long serialVersionUID = 1L;

    private final List<DatasourceItem> items = new ArrayList<>();
    /**
     * The total counts rows on all pages, so it can exceed the size of items.
     */
    private int total;
    /**
     * 0 unless set elsewhere; this class has no setter for it.
     */
    private int errorCode;

    public List<DatasourceItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The server's code for why the select failed.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
