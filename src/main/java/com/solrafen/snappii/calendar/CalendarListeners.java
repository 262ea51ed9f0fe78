/*
 * Callback interfaces that the calendar's views, adapters and dialogs call. Each has one method
 * except the edit and action listeners. AddEventDialog calls onSave and onCancel, and
 * CalendarDataAdapter calls the item click and change listeners.
 */
package com.solrafen.snappii.calendar;

import android.view.View;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;

import java.util.Calendar;

/**
 * What the calendar's views tell their users.
 */
public interface CalendarListeners {

    interface OnDateSelectListener {
        void onEvent(View view, Calendar calendar);
    }

    /**
     * The month pager's page, as months from the month shown at open.
     */
    interface OnMonthChangeListener {
        void onEvent(int position);
    }

    interface OnClearButtonClickListener {
        void onEvent();
    }

    interface OnItemClickListener {
        /**
         * Called on a tap of a real event, never of a placeholder.
         */
        void onEvent(View view, EventItem eventItem);
    }

    /**
     * Called on a long tap of any entry, and on a tap of an empty slot, which arrives as a
     * NoEventItem.
     */
    interface OnItemChangeListener {
        void onEvent(View view, EventItem eventItem);
    }

    interface OnEditEventListener {
        /**
         * Both times are epoch milliseconds; onCancel receives the values as they were before
         * editing.
         */
        void onSave(String title, String description, long timeInMillisStart, long timeInMillisEnd);

        void onCancel(String title, String description, long timeInMillisStart, long timeInMillisEnd);

        void onDelete();
    }

    interface OnActionSelectListener {
        void onEditSelected();

        void onDeleteSelected();
    }
}
