/*
 * Base pager adapter over three pages, each showing the month at that offset from a base Calendar,
 * with its own MonthLayoutManager. Managers are kept in a map keyed by year and zero-based month,
 * so later calls for event counts, the selected day and the date range reach the manager showing a
 * given month. Day taps flow from a manager's click listener into a per-page select event here.
 * That event checks the tapped cell, writes the day into the Calendar and forwards to the listener
 * set by setOnDateSelectEvent, which must be set before any tap. In single selection it also
 * unchecks the previously tapped cell.
 */
package com.solrafen.snappii.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class MonthPagerAdapterBase extends PagerAdapter {

    protected Calendar calendar;
    private CalendarEvents.OnDateSelectEvent dateSelectEvt = null;
    private CalendarEvents.OnMonthChangeEvent monthChangeEvt = new CalendarEvents.OnMonthChangeEvent();
    private View lastSelectedDayView;
    private HashMap<String, MonthLayoutManager> monthLayoutManagers = new HashMap<>();
    private boolean isMultiSelection = false;
    private Calendar startCalendar;
    private Calendar endCalendar;

    public MonthPagerAdapterBase(Calendar calendar){
        this.calendar = calendar;
    }

    protected Calendar setupCalendar(CalendarView calendarView, int position) {
        // A copy keeps the base Calendar unchanged; position is the month offset, so position 2
        // from January gives March.
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.setTimeInMillis(calendar.getTimeInMillis());
        monthCalendar.add(Calendar.MONTH, position);
        MonthLayoutManager mlm = new MonthLayoutManager(monthCalendar, createDayViewFactory());

        // Multiselection and any stored range are given to the manager before it is handed to the
        // view, so prepareSelections in setup can apply them.
        mlm.setMultiSelection(isMultiSelection);
        mlm.selectDateRange(startCalendar, endCalendar);
        // A second page for the same year and month replaces the earlier map entry.
        monthLayoutManagers.put(monthCalendar.get(Calendar.YEAR) + "-" + monthCalendar.get(Calendar.MONTH), mlm);
        calendarView.setLayoutManager(mlm);


        CalendarEvents.OnDateSelectEvent selectEvt = new CalendarEvents.OnDateSelectEvent();
        selectEvt.setOnDateSelectListener(new CalendarListeners.OnDateSelectListener() {
            @Override
            public void onEvent(View view, Calendar calendar) {
                View lastSelectedView = getLastSelectedDayView();
                MonthDayView mdv = (MonthDayView) view;
                mdv.setDayChecked(true);
                int day = mdv.getDayNumber();
                // The Calendar received is the manager's shared month Calendar, so this sets its
                // day in place before forwarding.
                calendar.set(Calendar.DAY_OF_MONTH, day);
                dateSelectEvt.doEvent(view, calendar);
                // Tapping the same cell again returns after forwarding and leaves it checked;
                // otherwise the previous cell is unchecked and redrawn.
                if (lastSelectedView != null) {
                    MonthDayView lastMdv = (MonthDayView) lastSelectedView;
                    if(lastSelectedView == view){
                        return;
                    }
                    lastMdv.setDayChecked(false);
                    lastSelectedView.invalidate();
                }
                // This is stored only in single selection, so in multiselection earlier taps are
                // never unchecked here.
                setLastSelectedDayView(view);
            }
        });

        mlm.setOnDateSelectEvent(selectEvt);

        return monthCalendar;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    protected MonthDayViewFactory createDayViewFactory() {
        return new DefaultMonthDayViewFactory();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Exactly three pages, at month offsets 0, 1 and 2.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public MonthLayoutManager getMonthLayoutManager(Calendar cal){
        String key = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH);
        return monthLayoutManagers.get(key);
    }

    public void setOnDateSelectEvent(CalendarEvents.OnDateSelectEvent evt){
        dateSelectEvt = evt;
    }

    public void setEventsCount(int[] eventsCount, Calendar cal){
        MonthLayoutManager mlm = getMonthLayoutManager(cal);
        // Months without a built page are ignored.
        if(mlm == null){ return; }
        for(int i=0; i<eventsCount.length; i++){
            // The caller's Calendar is moved to day i+1 on each pass, so it ends on the last day
            // written.
            cal.set(Calendar.DAY_OF_MONTH, i+1);
            setEventsCount(mlm, eventsCount[i], cal);
        }
    }

    public void setEventsCount(MonthLayoutManager mlm, int count, Calendar cal){
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Stores the count at day-1, then updateDayView refreshes the cell if the grid exists.
        mlm.eventsCount[day-1] = count;
        mlm.updateDayView(day);
    }

    public void setSelectedDay(Calendar cal) {
        MonthLayoutManager mlm = getMonthLayoutManager(cal);
        if (mlm == null) {
            return;
        }
        // setSelectedDay on the manager looks up the cell by the Calendar's day of month.
        mlm.setSelectedDay(cal);
    }

    private void setLastSelectedDayView(View v){
        if(!isMultiSelection()){
            lastSelectedDayView = v;
        }
    }

    private View getLastSelectedDayView(){
        return lastSelectedDayView;
    }

    public boolean isMultiSelection() {
        return isMultiSelection;
    }

    public void setMultiSelection(boolean multiSelection) {
        isMultiSelection = multiSelection;
    }

    public void selectDateRange(Calendar start, Calendar end){
        // The stored range is also applied to pages created later in setupCalendar.
        if(!isMultiSelection){return;}
        startCalendar = start;
        endCalendar = end;
        for(Map.Entry<String, MonthLayoutManager> entry : monthLayoutManagers.entrySet()){
            MonthLayoutManager mlm = entry.getValue();
            mlm.selectDateRange(startCalendar, endCalendar);
        }
    }
}
