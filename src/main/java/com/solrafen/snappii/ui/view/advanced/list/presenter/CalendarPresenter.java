/*
 * Presents a calendar control's events as a data-source list limited to one month at a time.
 * targetMonth holds the month being shown. createSelectQuery reads it to add a date range to each
 * select query, and the month-change methods move it, with one of them also reloading. isLoaded is
 * cleared when a page load starts and set when its items arrive, so a month switch requested
 * mid-load is refused. Adding, updating and deleting events maps EventItem fields onto the
 * control's configured data-source fields, runs the data-source call off the main thread and
 * reports back to the SCalendarView on the main thread.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.annotation.SuppressLint;

import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.calendar.EventItemTransformer;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;
import com.solrafen.snappii.utils.DateTimeUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarPresenter extends AdvancedListPresenterImpl {

    private Calendar calendarOnOpen;  // This calendar set on load screen
    private int numberOfMonthsOnOpen; // Month count (year * 12 + month) of the onOpen date
    private Calendar targetMonth; // Calendar is rule month that we move on.

    /**
     * False from the start of loadMore until onItemsLoaded, and also before the first load
     * finishes; onMonthChanged refuses to switch months while it is false.
     */
    private boolean isLoaded = false;

    public CalendarPresenter(CalendarButton control,
                             DatasourceItem parentDatasourceItem,
                             DataSourceDataProvider dataProvider,
                             DataLoader dataLoader,
                             NewSnappiiRequestor requestor,
                             DataSourceInteractor dataSourceInteractor,
                             AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);

        // Both calendars start from the control's selected time but are separate instances, so
        // moving targetMonth leaves calendarOnOpen fixed as the reference for getOffsetOfMonths.
        long date = control.getSelectedTimeCalendar().getTimeInMillis();
        targetMonth = CalendarHelper.getCalendar(date);
        calendarOnOpen = CalendarHelper.getCalendar(date);
        numberOfMonthsOnOpen = getNumberOfMonths(calendarOnOpen);
    }

    @Override
    protected void loadMore(DisposableSingleObserver<List<DatasourceItem>> subscriber) {
        // Cleared before the base class starts the load, so a month change cannot start a second
        // reload while this one is in flight.
        isLoaded = false;
        super.loadMore(subscriber);
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> newLoadedItems){
        isLoaded = true;
        super.onItemsLoaded(newLoadedItems);
    }

    @Override
    public void selectAll(boolean isSelectAllMode) {
        super.selectAll(isSelectAllMode);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    /**
     * Inverts selection for event item
     *
     * @param eventItem to perform selection
     */
    public void toggleSelect(EventItem eventItem) {
        // findItem maps the event back to its DatasourceItem and the check state is then flipped,
        // so two calls restore the original selection.
        DatasourceItem datasourceItem = findItem(eventItem);
        CheckManager<DatasourceItem> checkManager = getCheckManager();
        checkManager.setItemChecked(datasourceItem, !checkManager.isItemChecked(datasourceItem));
    }


    /**
     * Deletes EventItem item from data source and from UI
     * @param item EventItem object that needs to be deleted
     */
    public void deleteItem(EventItem item){
        DataSourceDataProvider dataProvider = getDataProvider();
        int count = dataProvider.getCount();
        // Linear scan that compares each row's string primary key with the event id written in
        // decimal. The first match is deleted by position and the loop stops; if no row matches,
        // nothing happens.
        for (int i = 0; i < count; i++){
            if (dataProvider.getItem(i).getPrimaryKey().equals(Long.toString(item.getId()))){
                deleteItem(i);
                break;
            }
        }
    }


    /**
     * Adds EventItem item into data source.
     * @param item EventItem object that needs to be added
     */
    @SuppressLint("CheckResult")
    public void addItem(final EventItem item){
        // The constructor only accepts a CalendarButton, so this cast matches the control the
        // presenter was built with.
        CalendarButton control = (CalendarButton)getControl();
        // Start and end are converted from local time to UTC strings in the datetime format before
        // being stored.
        String beginTime = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getStartTime().getTime());
        String endTime = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getEndTime().getTime());

        // Keys are the field ids the control configures for title, description, start and end. The
        // description is sent only when the control names a description field.
        HashMap<String, String> fieldValues = new HashMap<String, String>();
        fieldValues.put(control.getEventTitleFieldId(), item.getTitle());
        if (control.getEventDescFieldId() != null) {
            fieldValues.put(control.getEventDescFieldId(), item.getDescription());
        }
        fieldValues.put(control.getEventStartFieldId(), beginTime);
        fieldValues.put(control.getEventEndFieldId(), endTime);

        AddDataQuery addDataQuery = AddDataQuery.create(control.getDataSourceId(), fieldValues);

        Single<DataSourceAddResult> resultSingle = dataSourceInteractor.addItem(addDataQuery);

        // The add runs on the io scheduler and its result is handled on the main thread, where the
        // toast and the calendar view update run.
        resultSingle.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSourceAddResult -> {
                    if (!dataSourceAddResult.isSuccess()) {
                        view.showToast("Add item failed");
                    } else {
                        // The data source's new primary key becomes the event id, parsed as an
                        // int, so later update and delete calls that match on the id find this
                        // row.
                        item.setId(Integer.parseInt(dataSourceAddResult.getSnappiiPrimaryKey()));
                        // need inform calendar view
                        onEventItemAdded(item);
                    }
                }, throwable -> view.showToast("Add item failed"));
    }

    private void onEventItemAdded(EventItem item){
        // Casts the presenter's view, so the view must be an SCalendarView. This runs after both a
        // successful add and a successful update.
        SCalendarView calendarView = (SCalendarView)getView();
        calendarView.onItemCreatedUpdated(item);
    }

    /**
     * Updates EventItem item in data source and in UI
     * @param item EventItem object that needs to be updated
     */
    public void updateItem(final EventItem item){
        CalendarButton control = (CalendarButton)getControl();
        String beginTime = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getStartTime().getTime());
        String endTime = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getEndTime().getTime());

        HashMap<String, String> fieldValues = new HashMap<String, String>();
        fieldValues.put(control.getEventTitleFieldId(), item.getTitle());
        if (control.getEventDescFieldId() != null) {
            fieldValues.put(control.getEventDescFieldId(), item.getDescription());
        }
        fieldValues.put(control.getEventStartFieldId(), beginTime);
        fieldValues.put(control.getEventEndFieldId(), endTime);

        // The event id, as a decimal string, is the key of the row to update.
        UpdateDataQuery updateDataQuery = UpdateDataQuery.create(control.getDataSourceId(), String.valueOf(item.getId()), fieldValues);

        Single<DataSourceUpdateResult> resultSingle = dataSourceInteractor.updateItem(updateDataQuery);

        resultSingle.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSourceUpdateResult -> {
                    // A failed result and a thrown error both end in the same toast. On success
                    // the view is refreshed through the same path used after an add.
                    if (!dataSourceUpdateResult.isSuccess()) {
                        view.showToast("Update item failed");
                    } else {
                        // need inform calendar view
                        onEventItemAdded(item);
                    }
                }, throwable -> view.showToast("Update item failed"));
    }

    private DatasourceItem findItem(EventItem eventItem) {
        return EventItemTransformer.findItem(eventItem, getDataProvider());
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        // The base query is extended with a date range for targetMonth, so the month last set by
        // the month-change methods decides which events are fetched, in pages of 700 rows.
        SelectDataQuery searchQuery = super.createSelectQuery();
        CalendarButton calendarButton = (CalendarButton) getControl();

        addMonthSelectionClause(searchQuery, targetMonth, calendarButton);
        searchQuery.setPageSize(700);

        return searchQuery;
    }

    private static void addMonthSelectionClause(SelectDataQuery searchQuery, Calendar selectedMonth, CalendarButton calendarButton) {
        // The start condition is bound to the first second of the selected month and the stop
        // condition to its last second; the comparison each one applies comes from
        // EventItemTransformer.
        WhereItem eventStartWhere = EventItemTransformer.getStartWhereItem(calendarButton,
                DateTimeUtils.getFirstSecondOfMonth(selectedMonth));
        WhereItem eventEndWhere = EventItemTransformer.getStopWhereItem(calendarButton,
                DateTimeUtils.getLastSecondOfMonth(selectedMonth));

        /*
        Check if these calendar extends to Framed type and add additional filter
         */
        List<WhereItem> dateWhereItems;
        // For a FramedCaledarButton, the stop condition is bound to
        // getLastSecondOfMonthDistantFuture instead of the month's last second.
        if (calendarButton instanceof FramedCaledarButton) {
            WhereItem framedCaledarButtonEventEndWhere = EventItemTransformer.getStopWhereItem(calendarButton,
                    DateTimeUtils.getLastSecondOfMonthDistantFuture(selectedMonth));
            dateWhereItems = Arrays.asList(eventStartWhere, framedCaledarButtonEventEndWhere);
        } else {
            dateWhereItems = Arrays.asList(eventStartWhere, eventEndWhere);
        }


        List<WhereItem> whereItems = searchQuery.getWhereItems();
        // Existing conditions are first wrapped in their own bracket pair so they combine with the
        // date range as one group. When there are none, a new list is started.
        if (whereItems != null && !whereItems.isEmpty()) {
            whereItems.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
            whereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        } else {
            whereItems = new ArrayList<>();
        }

        // The whole list is then wrapped again, with the two date conditions inside the outer
        // bracket. With existing items e1..en the result is L, L, e1..en, R, start, stop, R; with
        // none it is L, start, stop, R.
        whereItems.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
        whereItems.addAll(dateWhereItems);
        whereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        searchQuery.setWhereItems(whereItems);
    }


    public boolean onMonthChanged(int month, int year, boolean selectFirstDayOfMonth) {
        // While a load is in flight, or before the first one finishes, the request is refused and
        // false is returned with targetMonth unchanged.
        if (!isLoaded) {
            return false;
        }

        // month uses Calendar.MONTH numbering (0 for January), since it is compared with and
        // stored into that field directly.
        boolean isMonthChanged = targetMonth.get(Calendar.YEAR) != year || targetMonth.get(Calendar.MONTH) != month;
        if (isMonthChanged) {
            // The day is reset to 1 after month and year, so targetMonth stands for the first of
            // the new month and a previous day past the new month's length cannot roll it into the
            // following month.
            targetMonth.set(Calendar.MONTH, month);
            targetMonth.set(Calendar.YEAR, year);
            targetMonth.set(Calendar.DAY_OF_MONTH, 1);
            // Reloads only on a real change; the next select query picks up the new targetMonth.
            loadData();
        }
        return isMonthChanged;
    }

    public boolean onMonthChangedNoLoadData(int month, int year, boolean selectFirstDayOfMonth) {
        // Does the same month update as onMonthChanged but skips the isLoaded check and does not
        // reload, so the caller decides when to fetch.
        boolean isMonthChanged = targetMonth.get(Calendar.YEAR) != year || targetMonth.get(Calendar.MONTH) != month;
        if (isMonthChanged) {
            targetMonth.set(Calendar.MONTH, month);
            targetMonth.set(Calendar.YEAR, year);
            targetMonth.set(Calendar.DAY_OF_MONTH, 1);
        }
        return isMonthChanged;
    }

    public Calendar getTargetMonth() {
        // Returns the presenter's own instance, so changing it changes the month used by the next
        // select query.
        return targetMonth;
    }

    public Calendar getCalendarOnOpen() {
        return calendarOnOpen;
    }

    public int getOffsetOfMonths() {
        // Signed count of months from the opening month to targetMonth. Example: opening at MONTH
        // 11 of year Y gives Y*12+11 and a target at MONTH 1 of Y+1 gives Y*12+13, so the offset
        // is 2; moving back gives negative values.
        int currentMonthsCount = getNumberOfMonths(targetMonth);
        return currentMonthsCount - numberOfMonthsOnOpen;
    }

    public static int getNumberOfMonths(Calendar calendar){
        // Linear month index of year times twelve plus the zero-based month, so subtracting two
        // indexes counts months across year boundaries.
        return calendar.get(Calendar.YEAR)*12 + calendar.get(Calendar.MONTH);
    }
}
