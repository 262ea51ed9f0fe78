/*
 * Wraps the data-source manager's synchronous calls in RxJava types for the list presenters. load
 * returns one Single holding every page that executeQuery emits, with items appended in order and
 * the total taken from the last result. The add, update and remove methods each run one manager
 * call inside Single.create and forward a thrown exception as an error, on whatever scheduler the
 * caller subscribes on.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public class DataSourceInteractor {
    public Single<DataSourceSelectResult> load(final SelectDataQuery query) {
        // A null result adds nothing. Each result overwrites the total, so the last page's total
        // is the one kept.
        return executeQuery(query).collect(DataSourceSelectResult::new, (finalResult, result) -> {
            if (result != null) {
                finalResult.getItems().addAll(result.getItems());
                finalResult.setTotal(result.getTotal());
            }
        });
    }

    public Single<DataSourceRemoveResult> removeItem(final DatasourceItem item) {
        // Uses the item's data-source id, unboxed to int, and its primary key.
        return removeItem(item.getDataSourceId().intValue(), item.getPrimaryKey());
    }

    public Single<DataSourceRemoveResult> removeItem(final int dsId, final String key) {

        return Single.create(emitter -> {
            try {
                DataSourceRemoveResult result = DataSourceManager.getInstance().remove(dsId, key);
                emitter.onSuccess(result);
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    public Single<DataSourceAddResult> addItem(final AddDataQuery addDataQuery) {
        return Single.create(emitter -> {
            try {
                DataSourceAddResult dataSourceAddResult = DataSourceManager.getInstance().add(addDataQuery);

                emitter.onSuccess(dataSourceAddResult);

            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    public Single<DataSourceUpdateResult> updateItem(final UpdateDataQuery updateDataQuery) {
        return Single.create(emitter -> {
            try {
                DataSourceUpdateResult dataSourceUpdateResult = DataSourceManager.getInstance().update(updateDataQuery);
                emitter.onSuccess(dataSourceUpdateResult);
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    private Flowable<DataSourceSelectResult> executeQuery(final SelectDataQuery query) {
        // Fetches pages until the visible rows gathered reach one page size, the data source runs
        // out, or a page comes back empty, and emits each raw result along the way. The query's
        // start index is advanced in place, so the caller sees where the loop ended.
        return Flowable.create(emitter -> {
            boolean isFinished = false;
            int pageTotal = 0;
            while (!isFinished) {
                try {
                    DataSourceSelectResult result = selectItems(query);

                    // Cancellation is checked after the blocking select and again before emitting;
                    // it ends the loop without any signal.
                    if (emitter.isCancelled()) {
                        return;
                    }

                    if (!result.isSuccess()) {
                        emitter.onError(new SnappiiApiException("Select error.", 0, result.getErrorCode()));
                        return;
                    }

                    List<DatasourceItem> resultItems = result.getItems();

                    if (!resultItems.isEmpty()) {
                        // Only non-null rows not flagged as deleted count toward filling the page.
                        int num = FluentIterable.from(resultItems)
                                .filter(datasourceItem -> datasourceItem != null && !datasourceItem.isSnappiiIsDeleted())
                                .size();
                        pageTotal += num;

                        int pageSize = query.getPageSize();
                        int start = query.getStart();
                        // Fetches further while fewer than a page of visible rows has been
                        // gathered and rows remain past the current position. Example: with page
                        // size 700, start 0, total 1500 and 690 visible rows, 690 < 700 and
                        // 0*700+690 < 1500, so start becomes 1 and the loop fetches again. If that
                        // adds 700 more, 1390 reaches the page size and the loop finishes.
                        if (pageTotal < pageSize && pageSize * start + pageTotal < result.getTotal()) {
                            start++;
                            query.setStart(start);
                        } else {
                            isFinished = true;
                        }
                    } else {
                        isFinished = true;
                    }

                    if (emitter.isCancelled()) {
                        return;
                    }

                    emitter.onNext(result);

                    if (isFinished) {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    if (!emitter.isCancelled()) {
                        emitter.onError(e);
                    }
                    // Any exception ends the loop, and it is reported only if the subscriber has
                    // not cancelled.
                    break;
                }
            }
        }, BackpressureStrategy.BUFFER);

    }

    private DataSourceSelectResult selectItems(SelectDataQuery query) throws Exception {
        return DataSourceManager.getInstance().selectSync(query);
    }
}
