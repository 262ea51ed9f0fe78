/*
 * refresh is the only path that fills the rows. The subclass's createGroups gives the periods for
 * the selected day, the event list adapter gives each period's events, and an empty period gets
 * one NoEventItem so every row has at least one entry. Binding reads colours and listeners from
 * the attached AgendaView, so attach the adapter and set the event list adapter before refresh.
 * groups and groupEvents are parallel lists indexed by row.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Rows of periods around the selected day (days, hours), each with its title and its events, or
 * an empty slot. A tap on an event opens it, a long tap changes it; a tap on an empty slot adds an
 * event there. Rows take the colours of the view in turn.
 */
public abstract class CalendarDataAdapter extends RecyclerView.Adapter<CalendarDataAdapter.Holder> implements CellViewAdapter {

    protected final Context context;
    /**
     * Must be set before refresh, which queries it once per period.
     */
    private EventListAdapter eventListAdapter;
    private AgendaView view;
    /**
     * Epoch milliseconds, defaulting to the moment of creation.
     */
    private long selectedDay = System.currentTimeMillis();
    private final List<AdapterItem> groups = new ArrayList<>();
    /**
     * groupEvents.get(i) belongs to groups.get(i); refresh keeps both lists the same length.
     */
    private final List<List<EventItem>> groupEvents = new ArrayList<>();

    protected CalendarDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * The periods of the rows for the selected day.
     */
    protected abstract List<AdapterItem> createGroups(Calendar selectedDay);

    /**
     * The count periods one field's step long each, from the start on (which is moved past them).
     */
    protected static List<AdapterItem> periods(Calendar start, int field, int count) {
        // The periods are half-open and each ends where the next starts; e.g. hours with count 3
        // from midnight give 00–01, 01–02 and 02–03.
        List<AdapterItem> periods = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long from = start.getTimeInMillis();
            // Calendar.add handles month ends and daylight-saving shifts, so a day row can last 23
            // or 25 hours.
            start.add(field, 1);
            periods.add(new AdapterItem(from, start.getTimeInMillis()));
        }
        return periods;
    }

    protected abstract String getGroupTitle(AdapterItem group);

    protected abstract String getEventTitle(EventItem event);

    @Override
    public void setEventListAdapter(EventListAdapter eventListAdapter) {
        this.eventListAdapter = eventListAdapter;
    }

    public AdapterItem getAdapterItemGroup(int position) {
        return groups.get(position);
    }

    /**
     * The row of the period that holds the time; the first when none does.
     */
    public int getGroupPosition(long time) {
        for (int i = 0; i < groups.size(); i++) {
            // The start is inclusive and the end exclusive, so a time exactly on a boundary
            // belongs to the later row.
            if (groups.get(i).getStartTimeInMillis() <= time && time < groups.get(i).getEndTimeInMillis()) {
                return i;
            }
        }
        // Also returns 0 when there are no rows.
        return 0;
    }

    protected List<EventItem> getGroupEvents(int position) {
        return groupEvents.get(position);
    }

    public void setSelectedDay(long selectedDay) {
        this.selectedDay = selectedDay;
        refresh();
    }

    public void refresh() {
        // Both lists are cleared first so that a repeated refresh does not stack rows.
        groups.clear();
        groupEvents.clear();
        // A fresh Calendar is created because createGroups and periods change the calendar they
        // get.
        groups.addAll(createGroups(CalendarHelper.getCalendar(selectedDay)));
        for (AdapterItem group : groups) {
            List<EventItem> events = eventListAdapter.getEvents(group.getStartTimeInMillis(), group.getEndTimeInMillis());
            // A period with no events gets one placeholder spanning the whole period, held in an
            // immutable list.
            groupEvents.add(events.isEmpty()
                    ? Collections.singletonList(new NoEventItem(group.getStartTimeInMillis(), group.getEndTimeInMillis())) : events);
        }
        // A full rebind is needed because the row count can change, e.g. from 30 days to 31.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast means only an AgendaView or a subclass can host this adapter.
        view = (AgendaView) recyclerView;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8dp is converted to pixels; the horizontal padding is twice that.
        int padding = Utils.getPixelsFromDp(context, 8);
        row.setPadding(2 * padding, padding, 2 * padding, padding);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Holders are reused, so the old title and event views are removed before rebuilding.
        row.removeAllViews();
        // Colours cycle: with 2 colours, rows 0, 2 and 4 take the first.
        row.setBackgroundColor(view.colors[position % view.colors.length]);
        TextView title = new TextView(context);
        title.setText(getGroupTitle(groups.get(position)));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title);
        for (EventItem event : groupEvents.get(position)) {
            TextView cell = new TextView(context);
            cell.setText(getEventTitle(event));
            cell.setPadding(0, Utils.getPixelsFromDp(context, 8), 0, Utils.getPixelsFromDp(context, 8));
            // A tap on a placeholder goes to the change listener, so an event can be added in that
            // slot; a tap on a real event goes to the click listener.
            cell.setOnClickListener(v -> {
                if (event instanceof NoEventItem) {
                    change(v, event);
                } else {
                    view.clickListener.onEvent(v, event);
                }
            });
            // A long tap always goes to the change listener, placeholders included; returning true
            // consumes it so that no click follows.
            cell.setOnLongClickListener(v -> {
                change(v, event);
                return true;
            });
            row.addView(cell);
        }
    }

    private void change(View cell, EventItem event) {
        view.changeListener.onEvent(cell, event);
    }

    /**
     * A plain holder, because each row's content is rebuilt in onBindViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
