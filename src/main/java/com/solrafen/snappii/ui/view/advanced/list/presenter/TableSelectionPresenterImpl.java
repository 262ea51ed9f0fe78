/*
 * Presents a table selection control and keeps an STableSelectionValue in step with the check
 * manager. The control's selection mode picks either the multiple or the single check manager.
 * setValue pushes the value's stored item hash codes into the manager. Each check, uncheck or
 * select-all updates matching value entries: an SFormValue with the row's configured fields, keyed
 * by the row's hashCode(). onItemCheck and selectAll call methods on value, so setValue must have
 * given a non-null value before either runs. Select-all-on-load marks rows as they load, and
 * disabling paging fetches everything in one query.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;
import java.util.Map;

public class TableSelectionPresenterImpl extends AdvancedListPresenterImpl implements TableSelectionPresenter {

    private STableSelectionValue value;

    public TableSelectionPresenterImpl(AdvancedControl control,
                                       DatasourceItem parentDatasourceItem,
                                       DataSourceDataProvider dataProvider,
                                       DataLoader dataLoader,
                                       NewSnappiiRequestor requestor,
                                       DataSourceInteractor interactor,
                                       AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, interactor, view);
    }

    protected TableSelectionControl getTableSelectionControl() {
        return (TableSelectionControl) super.getControl();
    }


    @Override
    protected CheckManager<DatasourceItem> createCheckManager() {
        // Any mode other than MULTIPLE, including single, gets the single-item manager.
        TableSelectionControl.SelectionMode selectionMode = getTableSelectionControl().getSelectionMode();

        AbstractCheckManager<DatasourceItem> checkManager;
        switch (selectionMode) {
            case MULTIPLE:
                checkManager = new DatasourceMultipleItemCheckManager();
                break;
            default:
                checkManager = new DatasourceSingleItemCheckManager();
        }
        return checkManager;
    }

    @Override
    public void setValue(STableSelectionValue value) {
        this.value = value;
        CheckManager<DatasourceItem> checkManager = getCheckManager();
        // With no check manager yet, or a null value, the value is still stored but no checks are
        // restored and the view is not refreshed.
        if (checkManager != null && value != null) {
            checkManager.setCheckedItemsHashes(value.getItemsHashCodes());
            getView().dataInvalidated();
        }
    }

    @Override
    public void onItemCheck(int position, boolean isChecked) {
        boolean singleChoiceMode = getTableSelectionControl().getSelectionMode() != TableSelectionControl.SelectionMode.MULTIPLE;
        // In single mode, checking a row first clears every check and the value so only the new
        // row remains; unchecking skips this.
        if (singleChoiceMode && isChecked) {
            selectAll(false);
        }
        super.onItemCheck(position, isChecked);
        DataSourceDataProvider dataProvider = getDataProvider();
        DatasourceItem item = dataProvider.getItem(position);
        // Checking a row adds its form value under item.hashCode(); unchecking removes the entry
        // with that same hash, so both sides must hash the row identically.
        if (isChecked) {
            int itemId = item.hashCode();
            SFormValue formValue = mapItemToValue(item, getTableSelectionControl());
            value.add(formValue, itemId);
        } else {
            int itemId = item.hashCode();
            value.removeWithItemHashCode(itemId);
        }
    }

    @Override
    public void selectAll(boolean isSelect) {
        super.selectAll(isSelect);
        // The value is cleared and rebuilt from the rows the provider reports as checked after the
        // base class ran. With isSelect false it stays empty.
        value.clear();
        if (isSelect) {
            DataSourceDataProvider dataProvider = getDataProvider();
            List<DatasourceItem> items = dataProvider.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (dataProvider.isItemChecked(i)) {
                    TableSelectionControl control = getTableSelectionControl();
                    DatasourceItem item = items.get(i);
                    SFormValue formValue = mapItemToValue(item, control);
                    value.add(formValue, item.hashCode());
                }
            }
        }
    }

    @Override
    public STableSelectionValue getValue() {
        return value;
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> newLoadedItems) {
        // The new rows are first added to the check manager, then selectAll(true) rebuilds the
        // value; both happen before the base class handles the loaded rows.
        if (getTableSelectionControl().isSelectAllOnLoad() && newLoadedItems != null) {
            getCheckManager().addCheckedItems(newLoadedItems);
            selectAll(true);
        }
        super.onItemsLoaded(newLoadedItems);
    }

    private SFormValue mapItemToValue(DatasourceItem item, TableSelectionControl tableSelectionControl) {
        Map<String, SValue> itemValues = item.getValues();
        // The form value is tagged with the control id and receives only the control's configured
        // fields for its data source, plus the row itself.
        SFormValue formValue = new SFormValue(tableSelectionControl.getControlId());
        formValue.addControlValues(
                DataSourceUtils.getSValues(
                        tableSelectionControl.getDataSourceId(),
                        tableSelectionControl.getFields(),
                        itemValues
                )
        );
        formValue.setDatasourceItem(item);
        return formValue;
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        // Relations are ignored for this query, and Integer.MAX_VALUE as the page size makes a
        // disabled-paging control load all rows in one page.
        query.setIgnoreRelations(true);
        if (getTableSelectionControl().isDisablePaging()) {
            query.setPageSize(Integer.MAX_VALUE);
        }
        return query;
    }
}
