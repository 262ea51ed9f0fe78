/*
 * An agenda list that reports, through OnDayChangeListener, the day reached as the user scrolls.
 * It stays silent while a scroll started by setSelectedDay is still running.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.solrafen.snappii.calendar.AgendaView;

import java.util.Calendar;

public class CustomAgendaView extends AgendaView {

  /**
   * Set by setSelectedDay and cleared when scrolling goes idle, so scrolls made by code do not
   * come back as day changes.
   */
  private boolean isExternalScroll = false;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the view.
   */
  private Handler handler = new Handler();
  private OnDayChangeListener listener = null;
  
  public void setListener(OnDayChangeListener listener) {
    this.listener = listener;
  }

  public CustomAgendaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeCallbacksAndMessages(null);
    super.onDetachedFromWindow();
  }
  
  @Override
  public void onScrolled(int dx, int dy) {
    // Scrolls with no vertical movement are dropped without reaching super.
    if (dy == 0) return;
    super.onScrolled(dx, dy);
    if (!isExternalScroll) {
      dispatchOnDayChanged(dy);
    }
  }
  
  @Override
  public void onScrollStateChanged(int newState) {
    super.onScrollStateChanged(newState);
    if (isExternalScroll && newState == SCROLL_STATE_IDLE) {
      isExternalScroll = false;
    }
  }
  
  private void dispatchOnDayChanged(int direction) {
    // Scrolling up reports the day of the first visible item; scrolling down reports the day of
    // the last.
    int pos = direction < 0 ? getLinearLayoutManager().findFirstVisibleItemPosition() : getLinearLayoutManager().findLastVisibleItemPosition();
    boolean isForward = direction > 0;
    final Calendar startTime = mAdapter.getAdapterItemGroup(pos).getStartTime();
    // Pending reports are dropped, so only the latest scroll step is delivered.
    handler.removeCallbacksAndMessages(null);
    handler.post(() -> {
      if (listener != null) {
        listener.onSelectedDayChange(startTime, isForward);
      }
    });
  }
  
  @Override
  public void setSelectedDay(long dateTime) {
    isExternalScroll = true;
    super.setSelectedDay(dateTime);
  }
  
  public static interface OnDayChangeListener {
    
    public void onSelectedDayChange(Calendar date, boolean isForward);
    
  }
  
}
