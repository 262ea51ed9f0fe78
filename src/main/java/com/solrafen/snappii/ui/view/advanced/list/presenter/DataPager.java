package com.solrafen.snappii.ui.view.advanced.list.presenter;

import io.reactivex.Single;

import java.util.List;

/**
 * Pages through the answer to a query.
 */
public interface DataPager<T, Q> {

    Single<List<T>> nextPage();

    boolean hasNextPage();

    /**
     * Q is the type of query, and T the type of row in each page.
     */
    boolean changeQuery(Q query);
}
