package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceInvalidateListener.Reason;

import java.util.List;

/**
 * What a list screen asks of its presenter; the presenter hears of changes to the list's data
 * source.
 */
public interface AdvancedListPresenter {

    /**
     * Called once by AdvancedListViews.create before the view is returned.
     */
    void loadData();

    void onItemClick(int position);

    void onItemCheck(int position, boolean checked);

    void addItem();

    void editItem(int position);

    void deleteItem(int position);

    void clearItems();

    void onShareClicked();

    void share(String option);

    void search(String filterText);

    void selectAll(boolean select);

    /**
     * The reason says what changed, and the keys name the rows it touched.
     */
    void onDataSourceInvalidated(int dataSourceId, Reason reason, List<String> affectedRecordsPrimaryKeys);

    /**
     * Called when the list scrolled from the old last visible position to the new one.
     */
    void onScrollChanged(int oldPosition, int newPosition);

    /**
     * Brings the select-all button in line with the current checks.
     */
    void syncSelectAllButtonState();

    void enableShareMode();

    void onCloseShare();

    void onDestroy();

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
