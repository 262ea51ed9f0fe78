/*
 * Shows the edit and delete actions that are both available and visible as an AlertDialog list,
 * then reports the tapped one to every listener. The Builder sets the texts and availability
 * before create. Visibility and listeners are set on the built dialog, and show reads them each
 * time it runs.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks what to do with an event: edit or delete it. An action shows when it is available (the
 * user's permission) and visible (for this event); the choice goes to every listener added.
 */
public class SelectActionDialog {

    private final Context context;
    private String editText;
    private String deleteText;
    private boolean editAvailable;
    private boolean deleteAvailable;
    private boolean editVisible = true;
    private boolean deleteVisible = true;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<CalendarListeners.OnActionSelectListener> listeners = new ArrayList<>();

    /**
     * Private, so dialogs come only from the Builder.
     */
    private SelectActionDialog(Context context) {
        this.context = context;
    }

    public void setEditVisible(boolean visible) {
        editVisible = visible;
    }

    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
    }

    public void addSelectActionEvent(CalendarListeners.OnActionSelectListener listener) {
        listeners.add(listener);
    }

    public void clearSelectActionEvents() {
        listeners.clear();
    }

    public void show() {
        // Edit goes in first, then delete, so the tapped index alone can't tell which action it
        // was.
        List<String> actions = new ArrayList<>();
        if (editAvailable && editVisible) {
            actions.add(editText);
        }
        if (deleteAvailable && deleteVisible) {
            actions.add(deleteText);
        }
        new AlertDialog.Builder(context).setItems(actions.toArray(new String[0]), (dialog, which) -> {
            // Index 0 means edit only when edit was listed; e.g. with edit hidden the single item
            // 0 is delete, so edit is false and delete is reported.
            boolean edit = which == 0 && editAvailable && editVisible;
            for (CalendarListeners.OnActionSelectListener listener : listeners) {
                if (edit) {
                    listener.onEditSelected();
                } else {
                    listener.onDeleteSelected();
                }
            }
        }).show();
    }

    public static class Builder {
        private final SelectActionDialog dialog;

        public Builder(Context context) {
            dialog = new SelectActionDialog(context);
        }

        public Builder setEditText(String text) {
            dialog.editText = text;
            return this;
        }

        public Builder setDeleteText(String text) {
            dialog.deleteText = text;
            return this;
        }

        public Builder setEditAvailable(boolean available) {
            dialog.editAvailable = available;
            return this;
        }

        public Builder setDeleteAvailable(boolean available) {
            dialog.deleteAvailable = available;
            return this;
        }

        /**
         * Returns the one dialog the Builder made; calling create again gives the same object, and
         * later setters still change it.
         */
        public SelectActionDialog create() {
            return dialog;
        }
    }
}
