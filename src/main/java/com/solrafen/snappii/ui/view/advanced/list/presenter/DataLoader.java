package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

import java.util.List;

/**
 * Loads a list's rows page by page for its current query.
 */
public interface DataLoader {

    /**
     * The next page, added to the list's provider.
     */
    Single<List<DatasourceItem>> getSingleData();

    /**
     * The item with the values of its one-to-one children.
     */
    Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource);

    /**
     * Whether another call to getSingleData can still bring rows for the current query. Starting a
     * new query with changeQuery begins its paging again.
     */
    boolean hasMoreData();

    /**
     * Starts over with the query; false when it is the one loading now.
     */
    boolean changeQuery(SelectDataQuery query);
}
