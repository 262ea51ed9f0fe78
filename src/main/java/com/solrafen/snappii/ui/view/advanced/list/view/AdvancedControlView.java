/*
 * Declares what a list presenter calls on its screen. The screen first gets the presenter and then
 * the adapter's data provider. After that it is told of loading, of row changes by position, of
 * searches, of toolbar modes and of share steps. It also hands back the detail and edit views that
 * the presenter opens rows with.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;

import java.io.File;
import java.util.List;

/**
 * A list screen as its presenter drives it. Toolbar modes: 0 normal, 1 share (rows checkable),
 * 3 share with all rows checked, 4 share with some unchecked.
 */
public interface AdvancedControlView {

    void setPresenter(AdvancedListPresenter presenter);

    /**
     * Called once the presenter has its data provider, before any row shows; the permissions
     * decide for each row whether its edit and delete buttons can appear.
     */
    void initAdapter(CheckableDataProvider<DatasourceItem> dataProvider, CellViewAdapter.EditPermissions editPermissions);

    void showLoading();

    void hideLoading();

    void showItemLoadingIndicator();

    void hideItemLoadingIndicator();

    void onDataLoaded();

    void showDataLoadingError(Throwable error);

    void dataInvalidated();

    void itemChanged(int position);

    void itemRangeChanged(int positionStart, int itemCount);

    void onItemRemoved(int position);

    void onSearchStarted();

    void setToolbarMode(int mode);

    void showToast(String text);

    void showMessage(String text);

    void showError(Throwable error);

    void showShareDialog(CharSequence[] options);

    void onCloseShare();

    void openEmailClient(File pdf, List<String> attachments);

    void showPdf(File pdf);

    DetailView getDetailView();

    ItemEditView getEditView();
}
