/*
 * A RecyclerView with a vertical LinearLayoutManager that holds a CalendarDataAdapter. Colours and
 * listeners are package fields that the adapter reads while binding rows. notifyDataSetChanged and
 * setSelectedDay delegate to the adapter, which rebuilds its rows, so setAdapter must come first
 * and colours must be set before rows bind.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the events by day of the selected day's month; the selected day scrolls to the top.
 */
public class AgendaView extends RecyclerView implements CellView {

    protected CalendarDataAdapter mAdapter;
    /**
     * Indexed by row number modulo its length, so it must not be empty.
     */
    int[] colors;
    /**
     * The adapter calls these listeners directly, so they must be set before the user taps a row.
     */
    CalendarListeners.OnItemClickListener clickListener;
    CalendarListeners.OnItemChangeListener changeListener;

    public AgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    /**
     * This is an overload, not an override; only this path stores mAdapter for the calls below.
     */
    public void setAdapter(CalendarDataAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * The rows' backgrounds, in turn.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setEventClickListener(CalendarListeners.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setEventChangeListener(CalendarListeners.OnItemChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the groups and their events, which is more than a redraw.
        mAdapter.refresh();
    }

    @Override
    public void setSelectedDay(long dateTime) {
        mAdapter.setSelectedDay(dateTime);
        // The row position is looked up after the adapter has rebuilt its groups for that day, and
        // offset 0 puts that row at the top.
        getLinearLayoutManager().scrollToPositionWithOffset(mAdapter.getGroupPosition(dateTime), 0);
    }
}
