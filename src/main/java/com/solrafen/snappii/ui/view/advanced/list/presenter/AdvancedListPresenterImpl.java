/*
 * Drives a list of data-source items for an advanced control view: paging data in, opening item
 * detail and edit views, deleting rows, multi-selecting rows, and sharing the checked rows as a
 * PDF. The constructor connects the view, the data provider and one check manager, then hands the
 * provider to the view's adapter. loadData and search each build a SelectDataQuery and pass it to
 * load, and onScrollChanged fetches further pages when the last row is reached. Load and detail
 * subscriptions live in compositeDisposable, while share subscriptions live in
 * interactorDisposable. onDestroy clears both, empties the provider and nulls the view, after
 * which loadData returns immediately.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.annotation.SuppressLint;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.ListEditPermissions;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 *
 * Contains references, should be disposed
 * Can't be reused
 */

public class AdvancedListPresenterImpl implements AdvancedListPresenter {

    private AdvancedControl control;
    private DataSource dataSource;
    private DatasourceItem parentDatasourceItem;
    /**
     * Holds page-load and item-detail subscriptions, and is cleared on every accepted new query
     * and in onDestroy.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds share subscriptions, and is cleared only in onDestroy, so starting a new query does
     * not cancel a running share.
     */
    protected final CompositeDisposable interactorDisposable = new CompositeDisposable();
    /**
     * Created once in the constructor and given to the data provider, so the presenter and the
     * provider read the same checked state.
     */
    private CheckManager<DatasourceItem> checkManager;

//DI
    protected AdvancedControlView view;
    private DataLoader dataLoader;
    private DataSourceDataProvider dataProvider;
    private NewSnappiiRequestor requestor;
    protected DataSourceInteractor dataSourceInteractor;

    public AdvancedListPresenterImpl(AdvancedControl control,
                                     DatasourceItem parentDatasourceItem,
                                     DataSourceDataProvider dataProvider,
                                     DataLoader dataLoader,
                                     NewSnappiiRequestor newSnappiiRequestor,
                                     DataSourceInteractor dataSourceInteractor,
                                     AdvancedControlView view) {
        this.control = control;
        this.parentDatasourceItem = parentDatasourceItem;
        // Looked up from the application config by the control's data source id;
        // onDataSourceInvalidated guards against a null result.
        this.dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());
        this.view = view;
        this.dataSourceInteractor = dataSourceInteractor;
        this.dataProvider = dataProvider;
        this.dataLoader = dataLoader;
        this.requestor = newSnappiiRequestor;

        view.setPresenter(this);
        // The provider receives the check manager before initAdapter builds the view's adapter
        // over that provider.
        checkManager = createCheckManager();
        dataProvider.setCheckManager(checkManager);

        // Edit permissions combine the control's update, delete and change-to-owner flags with the
        // current user's id.
        view.initAdapter(dataProvider, new ListEditPermissions(control.isUserHasUpdatePermission(),
                control.isUserHasDeletePermission(),
                control.isAllowChangeToOwner(),
                SnappiiApplication.getInstance().getUserInfo().getID()));
    }

    protected AdvancedControlView getView() {
        return view;
    }

    @Override
    public void loadData() {
        // The view is null after onDestroy, so a late reload request becomes a no-op instead of
        // touching a released view.
        if (view == null) return;

        // While the server search filter is incomplete, the list is emptied instead of running a
        // query with partial conditions.
        if (!control.getServerSearchOptions().isFilterReady(null)) {
            Timber.d("search filter is not ready");
            clearItems();
            return;
        }
        load(createSelectQuery());
    }

    /**
     * Reloads only when changeQuery returns true; otherwise nothing happens and the current items
     * and selection stay as they are.
     */
    protected void load(SelectDataQuery selectDataQuery) {
        if (dataLoader.changeQuery(selectDataQuery)) {
            // Pending loads are cancelled first, so a late result from the previous query cannot
            // arrive after the provider has been cleared; pending item-detail loads are cancelled
            // too.
            unsubscribeLoading();
            clearSelection();
            dataProvider.clear();
            view.showLoading();
            loadMore(new DisposableSingleObserver<List<DatasourceItem>>() {
                @Override
                public void onSuccess(List<DatasourceItem> datasourceItems) {
                    view.hideLoading();
                    onItemsLoaded(datasourceItems);
                }

                @Override
                public void onError(Throwable e) {
                    view.hideLoading();
                    onDataLoadingError(e);
                }
            });
        }
    }

    /**
     * clear disposes the tracked subscriptions but keeps the container usable, unlike dispose, so
     * later loads can still be added to it.
     */
    private void unsubscribeLoading() {
        compositeDisposable.clear();
        Timber.v("Unsubscribed from loading subscription");
    }

    protected boolean hasMoreData() {
        return dataLoader.hasMoreData();
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread because every observer touches
     * the view; the subscription is tracked so that unsubscribeLoading can cancel it.
     */
    protected void loadMore(DisposableSingleObserver<List<DatasourceItem>> subscriber) {
        Disposable multiDataSubscription = dataLoader.getSingleData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);

        compositeDisposable.add(multiDataSubscription);
    }

    @Override
    public void onItemClick(int position) {
        onItemLoad(dataProvider.getItem(position));
    }

    /**
     * Shows the detail view's loader while the related item is filled on an io thread; the detail
     * view then gets both the filled item and the original row.
     */
    protected void onItemLoad(DatasourceItem relatedItem) {
        Timber.d("onItemLoaded");
        view.getDetailView().showLoading();
        Disposable singleDataSubscription = dataLoader.fillItemFromRelationship(relatedItem, dataSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(newItem -> {
                    Timber.d("onPostExecute");
                    view.getDetailView().hideLoading();
                    view.getDetailView().show(newItem, relatedItem);
                }, e -> {
                    view.getDetailView().hideLoading();
                    onDataLoadingError(e);
                });

        // Tracked with the page loads, so starting a new query or calling onDestroy cancels a
        // detail load that is still running.
        compositeDisposable.add(singleDataSubscription);
    }

    @Override
    public void onItemCheck(int position, boolean checked) {
        DatasourceItem item = dataProvider.getItem(position);
        checkItemInternal(item, position, checked);
        view.itemChanged(position);
    }

    protected void checkItemInternal(DatasourceItem item, int position, boolean checked) {
        if (checkManager != null) {
            checkManager.setItemChecked(item, checked);
        }
    }

    /**
     * Compares counts only, so an empty list with nothing checked counts as all checked: 0 items
     * and 0 checked give true.
     */
    private boolean isAllItemsChecked() {
        return checkManager != null
                && checkManager.getItemCheckedCount() == dataProvider.getCount();
    }

    /**
     * A missing check manager counts as nothing checked, so sharing is refused.
     */
    private boolean isEmptyItemsChecked() {
        return checkManager == null || checkManager.getItemCheckedCount() <= 0;
    }

    @Override
    public void addItem() {
        // Nothing is added to the provider here; the blank item, tied to this control's data
        // source and parent, goes only to the edit view.
        DatasourceItem newItem = DatasourceItem.createEmpty();
        newItem.setDataSourceId(control.getDataSourceId());
        newItem.setParentItem(parentDatasourceItem);
        view.getEditView().add(newItem, parentDatasourceItem);
    }

    @Override
    public void editItem(int position) {
        DatasourceItem item = dataProvider.getItem(position);
        view.getEditView().edit(item, parentDatasourceItem);
    }

    @Override
    public void deleteItem(int position) {
        // The item is removed locally and from the view before the remote delete finishes; a
        // failed delete only shows a toast and does not restore the item. The delete is not
        // cancelled by onDestroy, so the toast is skipped once the view is null.
        try {
            // A bad position or any other synchronous failure lands in the catch below and is only
            // logged.
            DatasourceItem item = dataProvider.getItem(position);
            dataProvider.remove(item);
            view.onItemRemoved(position);
            dataSourceInteractor.removeItem(item)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                if (!result.isSuccess() && view != null) {
                                    view.showToast("Delete item failed");
                                }
                            },
                            throwable -> {
                                if (view != null) {
                                    view.showToast("Delete item failed");
                                }
                            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void clearItems() {
        // Only the local list is emptied, followed by a full redraw; no query runs.
        dataProvider.clear();
        view.dataInvalidated();
    }

    @Override
    public void onShareClicked() {
        // The selection is checked before connectivity, so with nothing checked the user sees
        // "None selected" even when offline.
        if (isEmptyItemsChecked()) {
            view.showToast(Utils.getLocalString("noneSelectedMessage", "None selected"));
            return;
        }
        if (!Utils.isNetworkConnected()) {
            view.showMessage(Utils.getLocalString("noInternetConnection", "No internet connection"));
            return;
        }
        CharSequence[] shareOptions = getShareOptions();
        // A single option skips the dialog and shares at once.
        if (shareOptions.length == 1) {
            share(shareOptions[0].toString());
        } else {
            view.showShareDialog(shareOptions);
        }
    }

    private CharSequence[] getShareOptions() {
        // With no configured share options the only option is "email", so onShareClicked goes
        // straight to the email path.
        return control.getShareOptions().isEmpty()
                ? new CharSequence[]{"email"}
                : control.getShareOptions().toArray(new CharSequence[control.getShareOptions().size()]);
    }

    @SuppressLint("CheckResult")
    @Override
    public void share(String option) {
        // Checked items are read before the view leaves share mode, because the presenter's
        // onCloseShare clears the selection and a later read could find nothing.
        Collection<DatasourceItem> items = getCheckedItems();
        view.onCloseShare();

        ShareListItemsInteractorImpl interactor = new ShareListItemsInteractorImpl(control);
        getView().showLoading();
        // Email format 0 builds the PDF in the app and then opens either the email client or a PDF
        // viewer; any other format asks the interactor to send the PDF and then shows the
        // control's success message.
        if (control.getEmailFormat() == 0) {
            // The position of subscribeOn in the chain does not matter: the work still starts on
            // io, and results come back on the main thread.
            interactorDisposable.add(interactor.makePdf(items, dataSource, requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(file -> {
                        view.hideLoading();
                        if ("email".equals(option)) {
                            // Media attachments are gathered only for the email option; showing
                            // the PDF ignores them.
                            List<String> attachments = collectAttachesForEmail(items, dataSource);
                            view.openEmailClient(file, attachments);
                        } else {
                            view.showPdf(file);
                        }
                    }, e -> {
                        Timber.e(e);
                        view.hideLoading();
                        view.showError(e);
                    }));
        } else {
            interactorDisposable.add(interactor.sendPdf(items, dataSource, requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                        view.hideLoading();
                        view.showMessage(control.getEmailSuccessMessage());
                    }, e -> {
                        Timber.e(e);
                        view.hideLoading();
                        view.showError(e);
                    }));
        }

    }

    /**
     * Walks the provider in list order, so the shared items keep their on-screen order; checked
     * items that are no longer in the provider are left out.
     */
    private List<DatasourceItem> getCheckedItems() {
        List<DatasourceItem> items = new ArrayList<>();
        for (DatasourceItem item : dataProvider.getItems()) {
            if (checkManager.isItemChecked(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Adds the string form of each value whose field is of type video or audio and is non-empty;
     * values whose key matches no field in the data source are skipped.
     */
    private List<String> collectAttachesForEmail(Collection<DatasourceItem> items, DataSource dataSource) {
        List<String> attaches = new ArrayList<>();
        for (DatasourceItem item : items) {
            for (Map.Entry<String, SValue> entry : item.getValues().entrySet()) {
                DataField field = dataSource.getFieldById(entry.getKey());
                if (field != null
                        && (field.getFieldType().equals("video") || field.getFieldType().equals("audio"))
                        && StringUtils.isNotEmpty(entry.getValue().toString())
                        ) {
                    attaches.add(entry.getValue().toString());
                }
            }
        }
        return attaches;
    }

    @Override
    public void search(String filterText) {
        // The default query supplies sort order and server conditions, and the control derives the
        // text search from it; the returned query is given the parent item explicitly before
        // loading.
        view.onSearchStarted();
        SelectDataQuery defaultQuery = createSelectQuery();
        SelectDataQuery simpleSearchQuery = control.getSimpleSearchQuery(filterText, defaultQuery);
        simpleSearchQuery.setParentDataSourceItem(parentDatasourceItem);
        load(simpleSearchQuery);
    }

    @Override
    public void selectAll(boolean select) {
        // Checking all marks every item currently in the provider; pages not yet loaded are not
        // included.
        if (select) {
            List<DatasourceItem> items = dataProvider.getItems();
            checkManager.setCheckedItems(items);
        } else {
            clearSelection();
        }
        // A full redraw follows either way, because any number of rows may have changed state.
        view.dataInvalidated();
    }

    /**
     * Public, so callers outside the presenter can drop the selection; it does nothing when no
     * check manager exists.
     */
    public void clearSelection() {
        if (checkManager != null) {
            checkManager.uncheckAllItems();
        }
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> affectedRecordsPrimaryKeys) {
        // Only invalidations of this control's own data source reload, and deletions are ignored;
        // deleteItem already removes its row locally. The reload goes through loadData, so data is
        // refetched only if the loader accepts the rebuilt query as a change.
        if (dataSource != null &&
                dataSource.getId() == dataSourceId
                && reason != DataSourceInvalidateListener.Reason.RECORD_DELETED) {
            loadData();
        }
    }

    @Override
    public void onScrollChanged(int oldPosition, int newPosition) {
        // With 20 rows, reaching position 19 triggers the next page, as long as the loader reports
        // more data.
        boolean isLastItemNow = newPosition == dataProvider.getCount() - 1;
        if (isLastItemNow && hasMoreData()) {
            view.showItemLoadingIndicator();
            loadMore(new DisposableSingleObserver<List<DatasourceItem>>() {
                @Override
                public void onSuccess(List<DatasourceItem> loadedItems) {
                    view.hideItemLoadingIndicator();
                    onItemsLoaded(loadedItems);
                }

                @Override
                public void onError(Throwable e) {
                    view.hideItemLoadingIndicator();
                    onDataLoadingError(e);
                }
            });
        }
    }

    @Override
    public void syncSelectAllButtonState() {
        // 3: uncheck-all toolbar mode, 4: check-all toolbar mode
        int drawMode = isAllItemsChecked()
                ? 3
                : 4;
        view.setToolbarMode(drawMode);
    }

    @Override
    public void enableShareMode() {
        // 1: share toolbar mode
        view.setToolbarMode(1);
        // A full redraw lets every row render in the new share mode.
        view.dataInvalidated();
    }

    @Override
    public void onCloseShare() {
        // The selection is dropped before the toolbar returns to its default mode, so no row stays
        // checked outside share mode.
        clearSelection();
        // 0: default toolbar mode
        view.setToolbarMode(0);
        view.dataInvalidated();
    }

    @Override
    public void onDestroy() {
        // Shares and loads are cancelled before the provider is detached and the view is nulled,
        // so no callback from them runs against a null view afterwards.
        interactorDisposable.clear();
        unsubscribeLoading();
        dataProvider.unregisterAll();
        dataProvider.clear();
        view = null;
    }

    public void onItemsLoaded(List<DatasourceItem> loadedItems) {
        // The range is computed after the provider already holds the new page; for example with 20
        // items now and 10 just loaded it notifies 10 items from 10. An empty or null page, or a
        // page equal to the whole list, falls back to a full refresh.
        if (loadedItems != null && dataProvider.getCount() != loadedItems.size()) {
            view.itemRangeChanged(dataProvider.getCount() - loadedItems.size(), loadedItems.size());
        } else {
            view.dataInvalidated();
        }
        view.onDataLoaded();
    }

    /**
     * Logs the error and shows it on the view; callers reach here only through subscriptions that
     * onDestroy has already cleared.
     */
    private void onDataLoadingError(Throwable e) {
        Timber.e(e);
        view.showDataLoadingError(e);
    }

    /**
     * Resolves the control's server search conditions into request parameters and where items, and
     * never allows the result to come from the cache.
     */
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery defaultQuery = new SelectDataQuery();
        defaultQuery.setDataSourceId(control.getDataSourceId());
        defaultQuery.setSortOptions(control.getSortOptions());
        ServerSearchConditions searchConditions = control.getServerSearchOptions().replaceVariables(null);
        defaultQuery.setRequestParams(searchConditions.requestParams);
        defaultQuery.setWhereItems(searchConditions.whereItems);
        defaultQuery.setParentDataSourceItem(parentDatasourceItem);
        defaultQuery.setAllowSelectFromCache(false);
        return defaultQuery;
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialized.
     */
    protected CheckManager<DatasourceItem> createCheckManager() {
        return new DatasourceMultipleItemCheckManager();
    }

    protected AdvancedControl getControl() {
        return control;
    }

    protected CheckManager<DatasourceItem> getCheckManager() {
        return checkManager;
    }

    public DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    protected NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    /**
     * Declared final and empty, so subclasses cannot react to window attach or detach here.
     */
    @Override
    final public void onAttachedToWindow() {
    }

    @Override
    final public void onDetachedFromWindow() {
    }
}
