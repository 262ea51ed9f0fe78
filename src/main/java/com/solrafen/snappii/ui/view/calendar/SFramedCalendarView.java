/*
 * Turns a month calendar into a date-range picker. Taps on day cells arrive through onEvent; the
 * first sets a start date and the second sets an end date. Each kept pair is written into the
 * control's framed value and highlighted through the shared monthPagerAdapter. The only selection
 * state is startDate and endDate: a null start means nothing is picked, a start with a null end
 * means half a range, and a third tap or the adapter's clear button resets both through
 * clearRange. setValue works the other way, reading the dates back out of a stored value into the
 * fields and the highlight.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.calendar.CalendarListeners.OnClearButtonClickListener;
import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.MonthDayView;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.view.advanced.list.view.DetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.ItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.SVerticalListSubView;
import com.solrafen.snappii.values.SCalendarFramedValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SFramedCalendarView extends SCalendarView {

    /**
     * Both fields are null until the first tap; startDate is never after endDate once both are
     * set.
     */
    Calendar startDate;
    Calendar endDate;

    public SFramedCalendarView(Context context) {
        super(context);
    }

    @Override
    public void init(AdvancedControl advancedControl, DetailView detailView, ItemEditView itemEditView) {
        super.init(advancedControl, detailView, itemEditView);
        // Passing null leaves the sub view with no empty view, so nothing stands in for an empty
        // event list under the calendar.
        getSubView().setEmptyView(null);
    }


    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        // The menu always gets a new empty list, so this view adds no custom items.
        return new ArrayList<>();
    }

    protected MonthPagerAdapter createAdapter() {
        MonthPagerAdapter localAdapter = super.createAdapter();
        // Multi-selection lets the adapter highlight a span of days, and its clear button resets
        // the range instead of touching a single day.
        localAdapter.setMultiSelection(true);
        localAdapter.setClearButtonEvt(new OnClearButtonClickListener() {
            @Override
            public void onEvent() {
                clearRange();
            }
        });
        return localAdapter;
    }

    /**
     * Clears the fields and the highlight, then stores an empty framed value through
     * super.setValue, so the override below does not read dates back out of it.
     */
    private void clearRange() {
        startDate = null;
        endDate = null;
        monthPagerAdapter.selectDateRange(null, null);
        SCalendarFramedValue value = SCalendarFramedValue.createEmpty();
        value.setControlId(getControlId());
        super.setValue(value);
        notifyView();
    }

    public void onEvent(View view, Calendar calendar) {
        // The cast means only MonthDayView cells may call this; the calendar gives the month and
        // year and the cell gives the day number.
        MonthDayView monthDayView = (MonthDayView) view;
        int selectedDay = monthDayView.getDayNumber();

        if (startDate == null) {
            // The clone keeps the stored date apart from the caller's calendar, and the time is
            // cut to midnight so before() and the overlap check compare whole days. For example, a
            // tap on 14 while calendar holds the 3rd at 15:30 gives the 14th at 00:00:00.000.
            startDate = (Calendar) calendar.clone();
            startDate.setTimeInMillis(calendar.getTimeInMillis());
            startDate.set(Calendar.DATE, selectedDay);
            startDate.set(Calendar.MILLISECOND, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.HOUR, 0);
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            // A lone start day is checked as a one-day range; if it overlaps any event, the
            // selection is wiped rather than kept.
            boolean allFree = canSelectDateRange(startDate, startDate);
            if (!allFree) {
                clearRange();
                return;
            }
            // endDate is still null here, so only the start day is highlighted.
            monthPagerAdapter.selectDateRange(startDate, endDate);
            updateStartValue(startDate);
            notifyView();
        } else if (startDate != null && endDate == null) {
            endDate = (Calendar) calendar.clone();
            endDate.setTimeInMillis(calendar.getTimeInMillis());
            endDate.set(Calendar.DATE, selectedDay);
            endDate.set(Calendar.MILLISECOND, 0);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.HOUR, 0);
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            // An end tapped before the start swaps with it, so the overlap check and the highlight
            // get the range in order.
            if (endDate.before(startDate)) {
                Calendar tappedFirst = startDate;
                startDate = endDate;
                endDate = tappedFirst;
            }
            boolean allFree = canSelectDateRange(startDate, endDate);
            if (!allFree) {
                clearRange();
                return;
            }
            monthPagerAdapter.selectDateRange(startDate, endDate);
            updateStartValue(startDate);
            updateEndValue(endDate);
            notifyView();
        } else if (startDate != null && endDate != null) {
            // A tap after a full range starts over; the tapped day is not kept as the new start.
            clearRange();
        }
    }

    private void updateStartValue(Calendar start) {
        // The cast assumes the current value is an SCalendarFramedValue, and the value is changed
        // in place rather than replaced.
        SCalendarFramedValue calendarFramedValue = (SCalendarFramedValue) getValue();
        calendarFramedValue.setControlId(getControlId());
        calendarFramedValue.setEmpty(false);
        calendarFramedValue.getFromValue().setCalendar(start);
        calendarFramedValue.getFromValue().setEmpty(false);
    }

    private void updateEndValue(Calendar end) {
        SCalendarFramedValue calendarFramedValue = (SCalendarFramedValue) getValue();
        calendarFramedValue.setControlId(getControlId());
        calendarFramedValue.setEmpty(false);
        calendarFramedValue.getToValue().setCalendar(end);
        calendarFramedValue.getToValue().setEmpty(false);
    }

    private void notifyView() {
        notifyValueChanged(getValue());
    }

    @Override
    public void setValue(SValue value) {
        // After storing, the from and to calendars are copied back into the fields. A value with
        // only a start therefore makes the next tap set the end.
        super.setValue(value);
        updateCalendarRangeSelection();

    }

    private void updateCalendarRangeSelection() {
        SCalendarFramedValue calendarFramedValue = (SCalendarFramedValue) getValue();
        startDate = calendarFramedValue.getFromValue().getCalendar();
        endDate = calendarFramedValue.getToValue().getCalendar();
        monthPagerAdapter.selectDateRange(startDate, endDate);
        notifyView();
    }

    private boolean canSelectDateRange(Calendar start, Calendar end) {
        // Walks every event item; the first overlap returns false, and an empty list allows any
        // range.
        for (int i = 0 ; i < eventListAdapter.getCount() ; i++) {
            AdapterItem item = eventListAdapter.getItem(i);
            boolean crossed = CalendarHelper.isCrossedPeriods(start, end, item.getStartTime(), item.getEndTime());
            if (crossed) {
                return false;
            }
        }
        return true;
    }

    protected boolean onMonthChanged(Calendar calendar, boolean selectFirstDayOfMonth) {
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Uses the presenter's no-load variant, so changing month does not reload data; it always
        // reports true.
        getPresenter().onMonthChangedNoLoadData(month, year, selectFirstDayOfMonth);
        monthPagerAdapter.setSelectedCalendar(calendar);

        setEventsCount(year, month);
        return true;
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent) {
        subView = new SVerticalListSubView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // When needAdjustHeight() holds, the sub view is added with a height of 0 instead of
        // match-parent.
        if (needAdjustHeight()) {
            params.height = 0;
        }
        parent.addView(subView, params);
    }
}
