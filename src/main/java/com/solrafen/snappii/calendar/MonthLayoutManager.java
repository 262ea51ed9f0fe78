/*
 * Builds and lays out one month grid inside a CalendarView. The grid opens with a header row of
 * seven short weekday names starting at the calendar's first day of week, then the day cells,
 * padded with disabled cells so it starts and ends on full weeks. setMultiSelection must be called
 * before setup, because setup uses it to disable past days. An OnDateSelectEvent must be set
 * before any cell is clicked. eventsCount is a public per-day array that callers write into and
 * push to cells with updateDayView, while updateSelectionRange marks the cells between the stored
 * start and end dates.
 */
package com.solrafen.snappii.calendar;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class MonthLayoutManager extends LayoutManager {

    /**
     * setup moves this Calendar's DAY_OF_MONTH to the month's last day; the click listeners and
     * the range update read the same object later.
     */
    private Calendar calendar;
    CalendarView calendarView;
    /**
     * Indexed by day of month from 1 to lastDayInMonth; index 0 and padding cells stay null.
     */
    View[] dayViews;
    private DayNameViewFactory weekTitleViewFactory;
    private MonthDayViewFactory dayViewFactory;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private CalendarEvents.OnDateSelectEvent dateSelectEvt = null;
    private CalendarEvents.OnClearButtonClickEvent clearButtonEvt = null;
    /**
     * Slot day-1 holds that day's event count; 32 slots cover any month.
     */
    public int[] eventsCount = new int[32];
    private boolean isMultiSelection = false;
    private int firstDayNumberInWeek;
    private int lastDayNumberInWeek;
    private int lastDayInMonth;
    private int fullDaysCount;

    public MonthLayoutManager(Calendar calendar, MonthDayViewFactory dayViewFactory){
        this.calendar = calendar;
        this.dayViewFactory = dayViewFactory;

        weekTitleViewFactory = new DefaultWeekTitleViewFactory();
    }

    @Override
    void onMeasure(CalendarView calendarView, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Each child is measured exactly as a seventh of the width by half that, and one child
        // height is added per row of seven. For example, width 700 gives 100x50 cells, and a
        // header row plus five week rows total 300.
        int widthByColumns = width / 7;
        int columnCounter = 0;
        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
            child.getLayoutParams();
            child.measure(View.MeasureSpec.makeMeasureSpec(widthByColumns, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(widthByColumns / 2, View.MeasureSpec.EXACTLY));
            if(columnCounter == 0) {
                height += child.getMeasuredHeight();
            }
            columnCounter++;
            if(columnCounter >= 7){
                columnCounter =0;
            }
        }
        super.onMeasure(calendarView, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    void onLayout(CalendarView calendarView, boolean changed, int left, int top, int right, int bottom) {
        // Places children left to right in rows of seven, moving down by the last child's height
        // after every seventh child.
        int l = 0;
        int t = 0;
        int columnCounter = 0;
        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            l += child.getMeasuredWidth();
            columnCounter++;
            if(columnCounter >= 7){
                t += child.getMeasuredHeight();
                l = 0;
                columnCounter =0;
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return null;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return null;
    }

    @Override
    void setup(CalendarView calendarView) {
        this.calendarView = calendarView;

        Calendar monthCalendar = calendar;
        final Calendar monthCal = calendar;

        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDayNumberInWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);

        lastDayInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        monthCalendar.set(Calendar.DAY_OF_MONTH, lastDayInMonth);
        lastDayNumberInWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);

        int weekBeginnings = monthCalendar.getFirstDayOfWeek();

        addDayNamesToCalendar(weekBeginnings);

        // Leading blanks: a month starting Wednesday (4) with a Sunday (1) week start has position
        // 4, so 3 blanks.
        int addedDays = getDayPosition(firstDayNumberInWeek, weekBeginnings) - 1;

        // Together with the +1 in fullDaysCount, the trailing padding comes to 7 minus the last
        // day's position. A 31-day month from Wednesday ends Friday (position 6), giving 3 + 31 +
        // 1 + 0 = 35 cells, exactly five weeks.
        int addedDaysEnd = 7 - getDayPosition(lastDayNumberInWeek, weekBeginnings) - 1;

        fullDaysCount = addedDays + lastDayInMonth + 1 + addedDaysEnd;
        dayViews = new View[fullDaysCount+1];

        for (int i = 1; i <= fullDaysCount; i++) {
            // Maps grid index to day of month: with first position 4, i = 1 gives -2 and i = 4
            // gives 1. Values outside 1..lastDayInMonth become disabled padding cells that are not
            // stored in dayViews.
            int day = i-getDayPosition(firstDayNumberInWeek, weekBeginnings)+1;
            View mdv = (View) dayViewFactory.create(this.calendarView.getContext());
            MonthDayView mDayView = (MonthDayView)mdv;
            if (day >= 1 && day <= lastDayInMonth) {
                mDayView.setDayNumber(day);
                mDayView.setEventCount(eventsCount[day-1]);
                dayViews[day] = mdv;
            } else {
                mdv.setEnabled(false);
            }
            // Every cell, padding included, gets a listener that passes the shared month Calendar;
            // the receiver sets the day on it.
            mdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dateSelectEvt.doEvent(view, monthCal);
                }
            });

            // In multiselection, each cell uses the multiselection palette, and any day before
            // today is disabled. Padding days set a day ≤ 0 or past the month end, which a lenient
            // Calendar rolls into the neighbouring month.
            if(isMultiSelection){
                mDayView.multiselectionColors();
                Calendar c = CalendarHelper.getCalendar();
                c.setTimeInMillis(monthCal.getTimeInMillis());
                c.set(Calendar.DAY_OF_MONTH, day);
                if(CalendarHelper.isLessThanToday(c)){
                    mdv.setEnabled(false);
                }
            }

            this.calendarView.addView(mdv, generateDefaultLayoutParams());
        }
        // Applies a range that was given before setup, since selectDateRange only stores it while
        // dayViews is still null.
        prepareSelections();
        Calendar todayCal = CalendarHelper.getCalendar();
        // Only month and year are compared, so it does not matter that monthCalendar now sits on
        // the month's last day.
        if (todayCal.get(Calendar.MONTH) == monthCalendar.get(Calendar.MONTH) &&
                todayCal.get(Calendar.YEAR) == monthCalendar.get(Calendar.YEAR)) {
            ((MonthDayView)dayViews[todayCal.get(Calendar.DAY_OF_MONTH)]).setDayAsCurrent(true);
        }
    }

    public void prepareSelections(){
        updateSelectionRange();
    }

    private void addDayNamesToCalendar(int weekBeginnings){
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7. The two loops rotate
        // it to begin at weekBeginnings, so a Monday (2) start yields Mon to Sat, then Sun.
        String [] days = new DateFormatSymbols().getShortWeekdays();
        for (int i = weekBeginnings; i <= 7; i++){
            addDayNameToCalendar(days[i]);
        }
        for (int i = 1; i < weekBeginnings; i++){
            addDayNameToCalendar(days[i]);
        }
    }

    private void addDayNameToCalendar(String name){
        // The factory's view is cast to DayNameViewImpl below, so it must be that type.
        View dayNameView = weekTitleViewFactory.create(calendarView.getContext());
        ((DayNameViewImpl) dayNameView).setDayName(name);
        this.calendarView.addView(dayNameView, generateDefaultLayoutParams());
    }

    public void updateDayView(int day){
        // Before setup nothing is built, so only the stored count changes and setup reads it
        // later.
        if(dayViews != null) {
            ((MonthDayView) dayViews[day]).setEventCount(eventsCount[day - 1]);
        }
    }

    public void setSelectedDay(Calendar cal){
        // Routes through the same event a tap would, using the cell for the Calendar's day of
        // month.
        dateSelectEvt.doEvent(dayViews[cal.get(Calendar.DAY_OF_MONTH)], cal);
    }

    public void setMultiSelection(boolean multiSelection){
        isMultiSelection = multiSelection;
    }

    public void selectDateRange(Calendar start, Calendar end) {
        // Ignored unless multiselection is on; otherwise the range is stored and drawn if the grid
        // exists.
        if(!isMultiSelection){return;}
        startCalendar = start;
        endCalendar = end;
        updateSelectionRange();
    }

    private void updateSelectionRange(){
        if(!isMultiSelection){return;}
        if(dayViews == null){return;}
        Calendar c = CalendarHelper.getCalendar();
        c.setTimeInMillis(calendar.getTimeInMillis());

        Calendar start = startCalendar;
        // With only a start, the range collapses to that single day.
        Calendar end = endCalendar != null ? endCalendar : startCalendar;
         for(int i=1; i<dayViews.length; i++){
            MonthDayView mdv = (MonthDayView)dayViews[i];
            if(mdv == null) {continue;}
            View day = mdv.getView();
            if(day == null) { continue;}
            // Disabled cells keep their look. In each enabled cell inside the range, endpoints get
            // the plain selected colour and days between get the range colour; cells outside the
            // range are unchecked.
            if(day.isEnabled()) {
                c.set(Calendar.DAY_OF_MONTH, mdv.getDayNumber());
                boolean checked = CalendarHelper.isWithInDatesRange(c, start, end);
                if (checked) {
                    if(CalendarHelper.isSameDay(start, c) || CalendarHelper.isSameDay(end, c)){
                        mdv.setDayCheckedRange(false);
                        mdv.setDayChecked(checked);
                    }
                    else {
                        mdv.setDayCheckedRange(checked);
                    }
                }
                else { mdv.setDayCheckedRange(checked); }
            }
        }
    }

    public void setOnDateSelectEvent(CalendarEvents.OnDateSelectEvent evt){
        dateSelectEvt = evt;
    }

    /**
     * Converts a Calendar DAY_OF_WEEK into a 1-based column relative to the week start, wrapping
     * into 1..7: Sunday (1) with a Monday (2) start gives 0, which wraps to 7.
     */
    private int getDayPosition(int day, int weekBeginning){
        int position = day - weekBeginning + 1;
        return position < 1 ? (position + 7) : position;
    }
}
