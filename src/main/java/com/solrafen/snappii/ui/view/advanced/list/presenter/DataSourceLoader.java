/*
 * Implements DataLoader on top of a DataPager and stores each fetched page in the shared
 * DataSourceDataProvider. getSingleData asks the pager for its next page on the io scheduler and
 * appends the items to the provider on success. hasMoreData and changeQuery pass straight through
 * to the pager. fillItemFromRelationship enriches one item with values from the single child row
 * of each one-to-one relationship in which its data source is the parent.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DataSourceLoader implements DataLoader {

    private final DataSourceDataProvider dataProvider;
    private final NewSnappiiRequestor requestor;
    private final DataPager<DatasourceItem, SelectDataQuery> dataPager;

    public DataSourceLoader(DataSourceDataProvider dataProvider,
                            NewSnappiiRequestor requestor,
                            DataPager<DatasourceItem, SelectDataQuery> dataPager) {
        this.dataProvider = dataProvider;
        this.requestor = requestor;
        this.dataPager = dataPager;
    }

    protected DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public Single<List<DatasourceItem>> getSingleData() {
        // Items reach the provider inside doOnSuccess, before the subscriber sees them, so the
        // provider already holds them when the result is handled.
        return dataPager.nextPage()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(dataProvider::addItems);
    }


    @Override
    public Single<DatasourceItem> fillItemFromRelationship(final DatasourceItem item,
                                                           final DataSource dataSource) {
        // Keeps only non-null one-to-one relationships whose parent is this data source.
        // FluentIterable filters lazily, so the filter runs when the loop inside the Single
        // iterates it.
        FluentIterable<Relationship> filteredRelationships = FluentIterable
                .from(dataSource.getRelationships())
                .filter(new Predicate<Relationship>() {
                    @Override
                    public boolean apply(Relationship rel) {
                        return rel != null
                                && Relationship.Type.ONE_TO_ONE.equals(rel.getType())
                                && rel.getParentDataSourceId() == dataSource.getId();
                    }
                });

        return Single.create(emitter -> {
            for (Relationship relationship : filteredRelationships) {
                // Child rows are fetched synchronously, one relationship at a time. A null result,
                // or any count other than exactly one, leaves the item untouched for that
                // relationship.
                DataSourceSelectResult result = DataSourceUtils.getOneToOneDatasourceItemSync(relationship.getChildDataSourceId(), item, requestor);
                if (result != null && result.getItems().size() == 1) {
                    DatasourceItem childItem = result.getItems().get(0);
                    for (String key : childItem.getValues().keySet()) {
                        // Child values are copied into the parent's own value map under keys of
                        // the form childDataSourceId.key; for example, key Name from data source
                        // 12 becomes 12.Name. An existing key with that name is overwritten.
                        item.getValues().put(childItem.getDataSourceId() + "." + key,
                                childItem.getValues().get(key));
                    }
                }
            }

            // Emits the same item instance, now modified, rather than a copy.
            emitter.onSuccess(item);
        });
    }


    @Override
    public boolean hasMoreData() {
        return dataPager.hasNextPage();
    }

    @Override
    public boolean changeQuery(SelectDataQuery query) {
        return dataPager.changeQuery(query);
    }

}
