/*
 * Turns the rows the provider holds into calendar events, building a fresh list on every getItems
 * call so the events follow the current rows and their order.
 */
package com.solrafen.snappii.ui.view.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.EventListAdapter;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of the rows the calendar's presenter has loaded; rows without an event are left out.
 */
class DataSourceEventListAdapter extends EventListAdapter {

    private final DataSourceDataProvider dataProvider;
    private final EventItemTransformer transformer;

    DataSourceEventListAdapter(DataSourceDataProvider dataProvider, EventItemTransformer transformer) {
        this.dataProvider = dataProvider;
        this.transformer = transformer;
    }

    @Override
    protected List<EventItem> getItems() {
        List<EventItem> events = new ArrayList<>();
        for (DatasourceItem item : dataProvider.getItems()) {
            // The transformer gives null for a row without an event; such rows are skipped, so an
            // event's index need not match its row's index.
            EventItem event = transformer.transform(item);
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }
}
