/*
 * Loads favorites through the base data source loader and, after each successful load, fetches in
 * the background the referenced items behind REFERENCE-mode favorites that the
 * FavoritesDataProvider does not yet hold, then hands the resulting map to that provider on the
 * main thread. When an item is later filled from a relationship, a REFERENCE-mode item with a
 * non-empty detail view id is swapped for the referenced item stored in the provider. The provider
 * is the shared cache between the two paths, so the swap relies on what the background load has
 * already stored there.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FavoritesLoader extends DataSourceLoader {
    public FavoritesLoader(FavoritesDataProvider dataProvider, NewSnappiiRequestor requestor, DataPager<DatasourceItem, SelectDataQuery> dataPager) {
        super(dataProvider, requestor, dataPager);
    }

    /**
     * The cast holds because the constructor only accepts a FavoritesDataProvider and passes it to
     * the base class.
     */
    protected FavoritesDataProvider getFavoritesDataProvider() {
        return (FavoritesDataProvider) super.getDataProvider();
    }

    @Override
    public Single<List<DatasourceItem>> getSingleData() {
        // doOnSuccess runs the referenced-item load as a side effect: the list is emitted
        // unchanged and does not wait for the referenced items to arrive.
        return super.getSingleData().doOnSuccess(list -> {
            List<DatasourceItem> itemsToLoad = getItemsToLoad(list);
            // Skips the request when there are no REFERENCE items or the provider already holds
            // all of them.
            if (itemsToLoad.isEmpty()) {
                return;
            }

            FavoritesUtils.loadFlowableReferencedItems(itemsToLoad)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(itemsMap -> getFavoritesDataProvider().setReferencedItems(itemsMap));
        });
    }

    @Override
    public Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource) {
        // A REFERENCE item with a detail view id becomes the provider's referenced item; an item
        // without a detail view id, or in any other mode, passes through as the base class filled
        // it.
        return super.fillItemFromRelationship(item, dataSource).flatMap(itemWithOptimalValues ->
                Single.just(!StringUtils.isEmpty(FavoritesUtils.getDetailViewId(itemWithOptimalValues))
                        ? getOriginalItem(itemWithOptimalValues) : itemWithOptimalValues));
    }

    private DatasourceItem getOriginalItem(DatasourceItem item) {
        return FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE
                ? getFavoritesDataProvider().getReferencedItem(item) : item;
    }

    /**
     * Keeps input order and skips items the provider already contains, so reloading the same page
     * requests only the new references.
     */
    private List<DatasourceItem> getItemsToLoad(List<DatasourceItem> items) {
        List<DatasourceItem> referencedItems = new ArrayList<>();
        for (DatasourceItem item : items) {
            if (FavoritesUtils.getItemMode(item) != FavoritesUtils.FavoritesMode.REFERENCE) {
                continue;
            }

            if (!getFavoritesDataProvider().isContainsItem(item)) {
                referencedItems.add(item);
            }
        }

        return referencedItems;
    }
}
