/*
 * Builds the pages of the month pager. Each page inflates a month layout, sets up its CalendarView
 * for the position through the base class, is titled with the formatted month and is tagged. In
 * single selection it reapplies the remembered selected day; in multi selection it shows a clear
 * button whose taps go to the clear-button listener.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.calendar.CalendarEvents;
import com.solrafen.snappii.calendar.CalendarListeners;
import com.solrafen.snappii.calendar.CalendarView;
import com.solrafen.snappii.calendar.MonthLayoutManager;
import com.solrafen.snappii.calendar.MonthPagerAdapterBase;

import java.text.DateFormat;
import java.util.Calendar;

class MonthPagerAdapter extends MonthPagerAdapterBase {

  private DateFormat format;
  /**
   * Holds the calendar view of the page instantiated last, which need not be the page on screen.
   */
  private CalendarView calendarView = null;
  private Calendar selectedCalendar = null;
  private final CalendarEvents.OnClearButtonClickEvent clearButtonEvt = new CalendarEvents.OnClearButtonClickEvent();
  
  public MonthPagerAdapter(Calendar calendar, DateFormat format) {
    super(calendar);
    this.format = format;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Context ctx = container.getContext();
    LayoutInflater inflater = LayoutInflater.from(ctx);
    ViewGroup page = (ViewGroup)inflater.inflate(R.layout.month_calendar_page, container, false);
    
    calendarView = page.findViewById(R.id.calendar_view);
    // The base class prepares the view for this position and returns the month it shows, which
    // becomes the title.
    Calendar cal = setupCalendar(calendarView, position);
    
    TextView title = page.findViewById(R.id.title);
    title.setText(format.format(cal.getTime()));
    container.addView(page);
    // The month offset, by which CalendarViewPager finds the current page to take its height.
    page.setTag(position);
    
    // In single selection the remembered day is reapplied through the month layout found for it,
    // if there is one.
    if (!isMultiSelection()) {
      if (selectedCalendar != null) {
        MonthLayoutManager layout = getMonthLayoutManager(selectedCalendar);
        if (layout != null) {
          layout.setSelectedDay(selectedCalendar);
        }
      }
    } else {
      Button clearButton = page.findViewById(R.id.clear_button);
      if (isMultiSelection()) {
        clearButton.setVisibility(View.VISIBLE);
      }
      clearButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          clearButtonEvt.doEvent();
        }
      });
    }
    return page;
  }
  
  public void setSelectedCalendar(Calendar calendar) {
    // Ignored in multi selection. Otherwise the day is remembered for pages built later, and
    // passed to the base class only when a month layout exists for it.
    if (isMultiSelection()) return;
    selectedCalendar = calendar;
    MonthLayoutManager layout = getMonthLayoutManager(selectedCalendar);
    if (layout != null) {
      super.setSelectedDay(calendar);
    }
  }
  
  public void setClearButtonEvt(CalendarListeners.OnClearButtonClickListener listener) {
    clearButtonEvt.setOnItemClickEvent(listener);
  }
  
  public Calendar getSelectedCalendar() {
    return selectedCalendar;
  }
  
}
