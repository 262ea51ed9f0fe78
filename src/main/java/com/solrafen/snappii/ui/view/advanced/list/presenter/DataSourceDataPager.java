/*
 * Hands out one page of data-source items at a time for a SelectDataQuery and tracks progress
 * across calls. changeQuery installs a query and resets the counters. Each nextPage call advances
 * the query's page index, loads through the interactor, and records the reported total and how
 * many rows came back. total stays -1 until the first response, so hasNextPage is true until the
 * returned rows reach it, and isLoading blocks overlapping loads.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import timber.log.Timber;

public class DataSourceDataPager implements DataPager<DatasourceItem, SelectDataQuery> {

    private DataSourceInteractor interactor;
    private int total = -1;
    private int currentItemsCount = 0;

    private SelectDataQuery query;

    private volatile boolean isLoading = false;

    public DataSourceDataPager(DataSourceInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public Single<List<DatasourceItem>> nextPage() {
        // When a load is running or no pages remain, returns an empty source turned into an
        // erroring Single (NoSuchElementException) rather than null.
        if (isLoading || !hasNextPage()) {
            // if something executed already OR no more pages
            return Observable.<List<DatasourceItem>>empty().singleOrError();
        }

        // The index is advanced before the load; reset leaves it at -1, so the first page
        // requested has index 0.
        transformQueryForNextPage(query);
        isLoading = true;

        // defer builds the load at subscription time, so nothing runs until the Single is
        // subscribed.
        return Single.defer(() -> interactor.load(query))
                .doOnSuccess(result -> {
                    total = result.getTotal();
                    // Counts every returned row, including null or deleted ones the next step
                    // drops, so the count tracks rows served against the data source's total.
                    currentItemsCount += result.getItems().size();
                })
                .flatMap(result -> Single.just(result.getItems()))
                .flatMap(datasourceItems -> Flowable.fromIterable(datasourceItems)
                        .filter(datasourceItem -> datasourceItem != null && !datasourceItem.isSnappiiIsDeleted())
                        .toList())
                .doOnSuccess(listResults -> isLoading = false)
                .doOnError(error -> isLoading = false)
                .doOnDispose(() -> {
                    Timber.v("nextPage Flowable unsubscribed");
                    isLoading = false;
                });
    }

    private void transformQueryForNextPage(SelectDataQuery query) {
        query.setStart(query.getStart() + 1);
    }

    @Override
    public boolean hasNextPage() {
        return !isLoading && (total < 0 || currentItemsCount < total);
    }

    public boolean isLoading() {
        return isLoading;
    }


    public void reset() {
        // Requires a query to be set; changeQuery sets one before calling this.
        query.setStart(-1);
        total = -1;
        currentItemsCount = 0;
        isLoading = false;
    }

    @Override
    public boolean changeQuery(SelectDataQuery query) {
        // The same query arriving again while it is loading is ignored and false is returned. Any
        // other query replaces the current one and resets paging.
        if (isLoading && this.query != null && this.query.equals(query)) {
            // In case when query will be notified again.
            // But this query is being executed
            return false;
        }

        this.query = query;
        reset();
        return true;
    }
}
