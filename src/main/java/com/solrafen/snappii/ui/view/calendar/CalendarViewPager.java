/*
 * A ViewPager for month pages that starts at the middle of its adapter. It turns each page change
 * into a running month offset, reported through the month-change listener. It sets its own height
 * to that of the current page rather than filling its parent.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.calendar.CalendarEvents;
import com.solrafen.snappii.calendar.CalendarListeners;

public class CalendarViewPager extends ViewPager {
  
  private boolean directionChanged = true;
  /**
   * The previous and the latest selected positions. Both being zero means no page change has been
   * seen yet.
   */
  private int[] lastPositions = new int[2];
  /**
   * Months away from the starting page: one more for each forward swipe, one less for each
   * backward swipe.
   */
  private int lastRealPosition = 0;
  private CalendarEvents.OnMonthChangeEvent monthChangeEvt = new CalendarEvents.OnMonthChangeEvent();

  public CalendarViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(final PagerAdapter adapter) {
    super.setAdapter(adapter);
    // Starting in the middle lets the user swipe both ways; with 1000 pages the first page shown
    // is 500.
    int initialPosition = getAdapter().getCount() / 2;
    setCurrentItem(initialPosition);
    addOnPageChangeListener(new OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        directionChanged = !directionChanged && position == lastPositions[0];
        int diff = 0;
        // The first change is measured from the middle: selecting 501 after starting at 500 gives
        // diff 1 and an offset of 1. A diff of zero falls into the backward branch.
        if (lastPositions[0] == 0 && lastPositions[1] == 0) {
          diff = position - adapter.getCount() / 2;
        } else {
          diff = position - lastPositions[1];
        }
        
        if (diff > 0) {
          // swiped to next
          ++lastRealPosition;
        } else {
          // swiped to prev
          --lastRealPosition;
        }
        monthChangeEvt.doEvent(lastRealPosition);
        
        lastPositions[0] = lastPositions[1];
        lastPositions[1] = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }
    });
  }
  
  public void setMonthChangeListener(CalendarListeners.OnMonthChangeListener listener) {
    monthChangeEvt.setOnMonthChangeListener(listener);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    onMeasurePage(widthMeasureSpec);
  }

  protected void onMeasurePage(int widthMeasureSpec) {
    if(getAdapter() == null) {
      return;
    }
    // Pages are found by the tag set when they are instantiated, their month offset (the pager's
    // position less its middle); if none matches, the first child is used.
    View page = findViewWithTag(getCurrentItem() - getAdapter().getCount() / 2);
    if(page == null) {
      page = getChildAt(0);
      if(page == null) {
        return;
      }
    }
    
    // The page is measured with unbounded height to find its natural height. Every child is then
    // remeasured at exactly that height, so all pages match.
    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    page.measure(widthMeasureSpec, heightSpec);
    int height = page.getMeasuredHeight();
    heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    
    // With a zero height, the size set by super.onMeasure is kept.
    if (height == 0) return;
    
    int count = getChildCount();
    for(int i = 0; i < count; ++i) {
      page = getChildAt(i);
      page.measure(widthMeasureSpec, heightSpec);
    }
    setMeasuredDimension(getMeasuredWidth(), height);
  }
  
}
