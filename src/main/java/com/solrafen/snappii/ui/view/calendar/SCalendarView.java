/*
 * Shows datasource items as calendar events, with a swipeable month pager above either an agenda
 * list or a day view. getToolbarLayout has to run before initAdapter, because initAdapter uses the
 * views and colors it sets up. initAdapter wraps the presenter's data provider in one event list
 * adapter, which both the agenda and day adapters share, and then setViewType picks which of the
 * two becomes the active cellView. Month swipes, agenda scrolling and day taps all go through the
 * presenter's onMonthChanged, and per-month event counts are pushed to the month pager adapter
 * after loads, removals and saves. Taps and edits on events go through a shared action dialog, and
 * then either the built-in AddEventDialog or the presenter's own add and edit forms.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.calendar.AddEventDialog;
import com.solrafen.snappii.calendar.AgendaAdapter;
import com.solrafen.snappii.calendar.CalendarEvents;
import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.calendar.CalendarListeners;
import com.solrafen.snappii.calendar.CellView;
import com.solrafen.snappii.calendar.CellViewAdapter;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;
import com.solrafen.snappii.calendar.DayAdapter;
import com.solrafen.snappii.calendar.DayView;
import com.solrafen.snappii.calendar.EventListAdapter;
import com.solrafen.snappii.calendar.EventTimeTitleHelper;
import com.solrafen.snappii.calendar.InfinitePagerAdapter;
import com.solrafen.snappii.calendar.MonthDayView;
import com.solrafen.snappii.calendar.SelectActionDialog;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.view.CellViewAdapter.EditPermissions;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SCalendarView extends SAdvancedListView<SValue> implements WantToAppMenu, CalendarListeners.OnMonthChangeListener, CalendarListeners.OnDateSelectListener {

    /**
     * Shared with monthPagerAdapter, and its listener is set to this view in initCalendarLayout,
     * so taps on days in the month pages arrive at onEvent(View, Calendar).
     */
    final CalendarEvents.OnDateSelectEvent dateSelectEvt = new CalendarEvents.OnDateSelectEvent();
    protected CalendarViewPager viewPager;
    protected MonthPagerAdapter monthPagerAdapter;
    /**
     * Holds two entries, the list background and the alternate background, and is passed to both
     * the agenda and day views in initAdapter.
     */
    int[] colors;
    /**
     * Whichever of agendaView or dayView is currently active; every refresh and selected-day
     * update goes through it, so it must be set by setViewType before any of them.
     */
    protected CellView cellView;
    protected DayView dayView;
    protected CustomAgendaView agendaView;
    protected CellViewAdapter cellViewAdapter;
    protected EventListAdapter eventListAdapter;
    protected AgendaAdapter agendaAdapter;
    protected DayAdapter dayAdapter;
    /**
     * Built on first use by getSelectActionDialog and reused for every event afterwards.
     */
    protected SelectActionDialog selectActionDialog;
    protected AddEventDialog addEventDialog;

    public SCalendarView(Context context) {
        super(context);
    }

    @Override
    public void onDataLoaded() {
        // Redraws the active view, marks the presenter's target month in the pager and recounts
        // that month's events.
        super.onDataLoaded();
        final Calendar targetMonth = getPresenter().getTargetMonth();
        final int month = targetMonth.get(Calendar.MONTH);
        final int year = targetMonth.get(Calendar.YEAR);
        cellView.notifyDataSetChanged();
        monthPagerAdapter.setSelectedCalendar(targetMonth);
        setEventsCount(year, month);
    }

    @Override
    protected View getToolbarLayout(LayoutInflater inflater) {
        // Filled here, before initAdapter reads it.
        colors = new int[]{
                SnappiiApplication.getAppTheme().getListBackgroundColor(),
                SnappiiApplication.getAppTheme().getListAltBackgroundColor(),
        };
        View toolbarLayout = super.getToolbarLayout(inflater);
        ViewGroup root = (ViewGroup) toolbarLayout;

        // Inflated without attaching, then added by hand so it ends up inside the toolbar root
        // returned to the caller.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.calendar_layout, root, false);
        root.addView(layout);

        initCalendarLayout(layout);
        return toolbarLayout;
    }

    /**
     * Starts the pager at the control's selected time; the pattern gives the standalone month name
     * followed by a four-digit year as each page title.
     */
    protected MonthPagerAdapter createAdapter() {
        final Calendar calendar = CalendarHelper.getCalendar(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());
        return new MonthPagerAdapter(calendar, new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
    }

    private void initCalendarLayout(LinearLayout layout) {

        monthPagerAdapter = createAdapter();
        monthPagerAdapter.setOnDateSelectEvent(dateSelectEvt);

        viewPager = layout.findViewById(R.id.viewPager);
        // The wrapped adapter treats its middle index as offset zero, which is how the agenda
        // listener below maps a month offset back to a page.
        viewPager.setAdapter(new InfinitePagerAdapter(monthPagerAdapter));

        final CalendarListeners.OnItemClickListener onItemClickListener = createOnItemClickListener();
        final CalendarListeners.OnItemChangeListener onItemChangeListener = createOnItemChangeListener();

        agendaView = layout.findViewById(R.id.agenda_view);
        agendaView.setListener(new CustomAgendaView.OnDayChangeListener() {
            @Override
            public void onSelectedDayChange(Calendar day, boolean selectFirstDayOfMonth) {
                final boolean changed = onMonthChanged(day, selectFirstDayOfMonth);
                if (changed) {
                    // Page index is the middle page plus the presenter's month offset; for example
                    // a count of 1000 and an offset of -2 gives page 498. The pager only moves
                    // when the presenter reports that the month really changed.
                    final int item = viewPager.getAdapter().getCount() / 2 + getPresenter().getOffsetOfMonths();
                    viewPager.setCurrentItem(item);
                }
            }
        });
        agendaView.setEventClickListener(onItemClickListener);
        agendaView.setEventChangeListener(onItemChangeListener);

        dayView = layout.findViewById(R.id.day_view);
        dayView.setEventClickListener(onItemClickListener);
        dayView.setEventChangeListener(onItemChangeListener);
        viewPager.setMonthChangeListener(this);
        dateSelectEvt.setOnDateSelectListener(this);
    }

    /**
     * View type 2 shows the day view with one visible day, 3 shows only the month pager, and any
     * other value, 1 included, shows the agenda. Afterwards the selected time is pushed to both
     * the new cellView and the pager so they agree.
     */
    private void setViewType() {
        int selectedViewType = getAdvancedControl().getViewType();
        switch (selectedViewType) {
            case 2:
                setDayCellView(1);
                break;
            case 3:
                setCalendarOnlyView();
                break;
            default:
                setAgendaCellView();
        }
        cellView.setSelectedDay(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());
        monthPagerAdapter.setSelectedCalendar(getAdvancedControl().getSelectedTimeCalendar());
    }

    /**
     * Modes 1, 3 and 4 count as selection modes. Outside them, the first datasource item whose
     * primary key matches the event id as a string opens in the detail view, and nothing happens
     * if none matches. Inside them, the event's selection is toggled, except for the placeholder
     * NoEventItem of an empty slot.
     */
    protected CalendarListeners.OnItemClickListener createOnItemClickListener() {
        return new CalendarListeners.OnItemClickListener() {
            @Override
            public void onEvent(View v, EventItem eventItem) {
                int selectMode = getToolbar().getMode();
                boolean isSelectMode = selectMode == 1 ||
                        selectMode == 4 ||
                        selectMode == 3;
                if (!isSelectMode) {
                    String primaryKey = String.valueOf(eventItem.getId());
                    for (DatasourceItem item : getPresenter().getDataProvider().getItems()) {
                        if (item.getPrimaryKey().equals(primaryKey)) {
                            getDetailView().show(item, getAdvancedControl().getDetailViewControlId());
                            return;
                        }
                    }
                } else if (!(eventItem instanceof NoEventItem)) {
                    getPresenter().toggleSelect(eventItem);
                    cellView.notifyDataSetChanged();
                }
            }
        };
    }

    protected CalendarListeners.OnItemChangeListener createOnItemChangeListener() {
        return new CalendarListeners.OnItemChangeListener() {
            @Override
            public void onEvent(View v, EventItem eventItem) {
                // An empty slot becomes a new event with the slot's time range and empty texts;
                // without add permission the change is ignored.
                if (eventItem instanceof NoEventItem) {
                    if (!getAdvancedControl().isUserHasAddPermission()) {
                        return;
                    }
                    final EventItem item = eventItem;
                    eventItem = new EventItem("", "",
                            item.getStartTimeInMillis(), item.getEndTimeInMillis());
                    // An id of -1 marks an event not yet stored, and editEventItem,
                    // showSelectActionDialog and onSave all branch on it.
                    eventItem.setId(-1L);
                }
                editEventItem(eventItem);
            }
        };
    }

    /**
     * Returns true only when the presenter actually switched to a different month.
     */
    protected boolean onMonthChanged(Calendar day, boolean selectFirstDayOfMonth) {
        final int month = day.get(Calendar.MONTH);
        final int year = day.get(Calendar.YEAR);
        return getPresenter().onMonthChanged(month, year, selectFirstDayOfMonth);
    }

    /**
     * Both lower views are hidden, but dayView stays the cellView with zero visible days so
     * refresh calls still have a target. Unlike the other two modes, this one does not write the
     * view type back.
     */
    protected void setCalendarOnlyView() {
        cellView = dayView;
        cellViewAdapter = dayAdapter;
        agendaView.setVisibility(GONE);
        dayView.setVisibility(GONE);
        dayView.setNumberOfVisibleDays(0);
        cellView.notifyDataSetChanged();
    }

    /**
     * Month is zero-based, as in Calendar.MONTH; the count is tagged with the first day of that
     * month so the pager can find the matching page.
     */
    protected void setEventsCount(int year, int month) {
        Calendar calendar = CalendarHelper.getCalendar(year, month, 1);
        monthPagerAdapter.setEventsCount(
                eventListAdapter.getMonthEventsCount(year, month), calendar);
    }

    /**
     * Also stores view type 2, so the menu toggle sees the day view as current.
     */
    protected void setDayCellView(int days) {
        getAdvancedControl().setViewType(2);
        cellView = dayView;
        cellViewAdapter = dayAdapter;
        agendaView.setVisibility(GONE);
        dayView.setVisibility(VISIBLE);

        dayView.setNumberOfVisibleDays(days);
        cellView.notifyDataSetChanged();
    }

    /**
     * Also stores view type 1, so the next toggle switches to the day view.
     */
    protected void setAgendaCellView() {
        getAdvancedControl().setViewType(1);
        cellView = agendaView;
        cellViewAdapter = agendaAdapter;
        dayView.setVisibility(GONE);
        agendaView.setVisibility(VISIBLE);
        cellView.notifyDataSetChanged();
    }

    /**
     * With a custom add form the presenter handles adding. Otherwise a one-hour event starts at
     * the selected time with seconds and milliseconds zeroed, so 10:15:42.500 becomes 10:15:00.000
     * to 11:15:00.000.
     */
    public void addEventItem() {
        if (getAdvancedControl().isCustomAddForm()) {
            getPresenter().addItem();
        } else {
            final Calendar calendar = CalendarHelper.getCalendar(getAdvancedControl().getSelectedTimeCalendar().getTimeInMillis());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // new events last one hour by default
            EventItem eventItem = new EventItem("", "", calendar.getTimeInMillis(), calendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
            eventItem.setId(-1L);
            editEventItem(eventItem);
        }
    }

    public void editEventItem(final EventItem eventItem) {
        // A new event goes straight to the custom add form when there is one; any other event goes
        // through the action dialog.
        if (eventItem.getId() == -1L && getAdvancedControl().isCustomAddForm()) {
            getPresenter().addItem();
        } else {
            showSelectActionDialog(eventItem);
        }
    }

    protected void showSelectActionDialog(final EventItem eventItem) {
        final SelectActionDialog selectActionDialog = getSelectActionDialog();
        // Delete is hidden for unsaved events, and edit is shown for them even without update
        // permission.
        selectActionDialog.setDeleteVisible(eventItem.getId() != -1);
        selectActionDialog.setEditVisible(getAdvancedControl().isUserHasUpdatePermission() || eventItem.getId() == -1);

        // Copies the dialog values into the event, then adds it when its id is -1 and updates it
        // otherwise; cancel leaves the event unchanged.
        final CalendarListeners.OnEditEventListener onEditEventListener = new CalendarListeners.OnEditEventListener() {
            @Override
            public void onSave(String title, String description,
                               long timeInMillisStart, long timeInMillisEnd) {
                eventItem.setTitle(title);
                eventItem.setDescription(description);
                eventItem.setStartTime(timeInMillisStart);
                eventItem.setEndTime(timeInMillisEnd);

                if (eventItem.getId() == -1L) {
                    getPresenter().addItem(eventItem);
                } else {
                    getPresenter().updateItem(eventItem);
                }
            }

            @Override
            public void onCancel(String title, String description,
                                 long timeInMillisStart, long timeInMillisEnd) {
            }

            @Override
            public void onDelete() {
                getPresenter().deleteItem(eventItem);
            }
        };

        // The shared dialog drops the listeners of the events it was shown for before.
        selectActionDialog.clearSelectActionEvents();
        selectActionDialog.addSelectActionEvent(new CalendarListeners.OnActionSelectListener() {
            @Override
            public void onEditSelected() {
                // New events, and all events when no custom update form is set, use the built-in
                // dialog filled with the current values; otherwise the presenter opens its edit
                // form at the event's position in the data provider.
                if ((eventItem.getId() == -1L || !getAdvancedControl().isCustomUpdateForm())) {
                    AddEventDialog addEventDialog = getAddEventDialog();
                    addEventDialog.setOnEditListener(onEditEventListener);
                    addEventDialog.updateData(eventItem.getTitle(), eventItem.getDescription(),
                            eventItem.getStartTimeInMillis(), eventItem.getEndTimeInMillis(), true);
                    addEventDialog.show();
                } else {
                    getPresenter().editItem(EventItemTransformer.findPosition(eventItem, getPresenter().getDataProvider()));
                }
            }

            @Override
            public void onDeleteSelected() {

                // Asks for confirmation first; only the positive button deletes, and both buttons
                // close the prompt.
                new AlertDialog.Builder(getContext())
                        .setMessage(Utils.getLocalString("deleteMultientryMessage", "Do you want to delete this record?"))
                        .setPositiveButton(Utils.getLocalString("yesButton", "Yes"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        onEditEventListener.onDelete();
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(Utils.getLocalString("noButton", "No"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        dialog.cancel();
                                    }
                                })
                        .show();
            }
        });
        selectActionDialog.show();
    }

    /**
     * Built once with localized button texts; its edit listener is replaced on each use, so it
     * always saves the event it was last opened for.
     */
    private AddEventDialog getAddEventDialog() {
        if (addEventDialog == null) {
            AddEventDialog.Builder builder = new AddEventDialog.Builder(getContext());
            builder.setOkText(Utils.getLocalString("okButton", "Ok"))
                    .setCancelText(Utils.getLocalString("cancelButton", "Cancel"));
            addEventDialog = builder.create();
        }
        return addEventDialog;
    }

    /**
     * Edit and delete availability are read from the permissions only when the dialog is first
     * built, while per-event visibility is set on each show.
     */
    private SelectActionDialog getSelectActionDialog() {
        if (selectActionDialog == null) {
            SelectActionDialog.Builder builder = new SelectActionDialog.Builder(getContext());
            builder.setEditText(Utils.getLocalString("editButton"))
                    .setDeleteText(Utils.getLocalString("deleteButton"))
                    .setDeleteAvailable(getAdvancedControl().isUserHasDeletePermission())
                    .setEditAvailable(getAdvancedControl().isUserHasUpdatePermission() || getAdvancedControl().isUserHasAddPermission());
            selectActionDialog = builder.create();
        }
        return selectActionDialog;
    }

    /**
     * Recounts every month the event touches. The start is moved to the first day of its month at
     * start of day, so each step lands on a month start, and the loop runs at least once. For
     * example, an event from the 20th of one month to the 3rd of the month two later recounts
     * three months, and stops when the next first-of-month is no longer before the end.
     */
    private void updateEventsCount(EventItem eventItem) {
        Calendar startCal = eventItem.getStartTime();
        Calendar endCal = eventItem.getEndTime();

        startCal.set(Calendar.DAY_OF_MONTH, 1);
        startCal = CalendarHelper.setStartOfDay(startCal);
        do {
            setEventsCount(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH));
            startCal.add(Calendar.MONTH, 1);
        } while (startCal.before(endCal));
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        List<CustomMenuItem> menuItems = new ArrayList<>();
        // Only users with add permission get the plus item.
        if (getAdvancedControl().isUserHasAddPermission()) {
            CustomMenuItem addEventItem = new CustomMenuItem();
            addEventItem.action = new Runnable() {
                @Override
                public void run() {
                    try {
                        addEventItem();
                    } catch (Exception e) {
                        Timber.e(e, "On add event menu");
                    }
                }
            };
            addEventItem.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plus, null);
            menuItems.add(addEventItem);
        }
        CustomMenuItem changeViewItem = new CustomMenuItem();
        // Flips between view type 1 and 2 and then applies it; any other stored type, such as
        // calendar-only, switches to the agenda. Exceptions are logged instead of being thrown out
        // of the menu action.
        changeViewItem.action = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getAdvancedControl().getViewType() == 1) {
                        getAdvancedControl().setViewType(2);
                    } else {
                        getAdvancedControl().setViewType(1);
                    }
                    setViewType();
                } catch (Exception e) {
                    Timber.e(e, "On add event menu");
                }
            }
        };
        changeViewItem.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_horiz_white_48dp, null);
        menuItems.add(changeViewItem);
        return menuItems;
    }

    @Override
    protected CalendarPresenter getPresenter() {
        // Requires the presenter to be a CalendarPresenter, or the cast fails.
        return (CalendarPresenter) super.getPresenter();
    }

    @Override
    public CalendarButton getAdvancedControl() {
        return (CalendarButton) super.getAdvancedControl();
    }

    /**
     * After a removal, only the presenter's target month is recounted.
     */
    @Override
    public void onItemRemoved(int position) {
        cellView.notifyDataSetChanged();
        final Calendar targetMonth = getPresenter().getTargetMonth();
        setEventsCount(targetMonth.get(Calendar.YEAR), targetMonth.get(Calendar.MONTH));
    }

    /**
     * A saved event may span several months, so each of them is recounted.
     */
    public void onItemCreatedUpdated(EventItem eventItem) {
        cellView.notifyDataSetChanged();
        updateEventsCount(eventItem);
    }

    @Override
    public void dataInvalidated() {
        super.dataInvalidated();
    }

    @Override
    public void initAdapter(CheckableDataProvider<DatasourceItem> dataProvider, EditPermissions editPermissions) {
        super.initAdapter(dataProvider, editPermissions);

        // One adapter over the presenter's data provider feeds both views, so the agenda and day
        // views always show the same events.
        eventListAdapter = new DataSourceEventListAdapter(
                getPresenter().getDataProvider(), new EventItemTransformer(getAdvancedControl()));

        final EventTimeTitleHelper.Builder eventTimeTitleBuilder = new EventTimeTitleHelper.Builder()
                .setNoEvent(getAdvancedControl().getEmptyDataMessage());

        agendaAdapter = new AgendaAdapter(getContext(), eventTimeTitleBuilder.create());
        agendaAdapter.setEventListAdapter(eventListAdapter);
        agendaView.setAdapter(agendaAdapter);
        agendaView.setColors(colors);

        dayAdapter = new DayAdapter(getContext());
        dayAdapter.setEventListAdapter(eventListAdapter);
        dayView.setAdapter(dayAdapter);
        dayView.setColors(colors);

        // setViewType runs last because it needs both adapters set and picks which of them
        // cellView uses.
        viewPager.requestLayout();
        setViewType();
    }

    /**
     * Returns false for both add and edit; adding goes through the menu item from
     * getCustomMenuItem, and editing goes through the event dialogs.
     */
    @Override
    public boolean isShowAdd() {
        return false;
    }

    @Override
    public boolean isShowEdit() {
        return false;
    }

    /**
     * Position counts months from the month the calendar was opened on, so position 2 means two
     * months after it. A position equal to the presenter's current offset is ignored, which also
     * covers the page move made by the agenda listener.
     */
    @Override
    public void onEvent(int position) {
        if (getPresenter().getOffsetOfMonths() == position) {
            return;
        }
        Calendar calendar = CalendarHelper.getCalendar(getPresenter().getCalendarOnOpen().getTimeInMillis());
        calendar.add(Calendar.MONTH, position);
        boolean changed = onMonthChanged(calendar, true);
        if (changed) {
            // Selects the presenter's target time in the active view once the month switch is
            // accepted.
            cellView.setSelectedDay(getPresenter().getTargetMonth().getTimeInMillis());
        }
    }

    @Override
    public void onEvent(View view, Calendar tag) {
        // A tap on the day that is already selected is ignored.
        if (tag.equals(monthPagerAdapter.getSelectedCalendar())) {
            return;
        }

        // Writes into the calendar returned by the control: its time is set to the tapped day's
        // tag, then its day of month to the cell's day number. The view must be a MonthDayView, or
        // the cast fails.
        Calendar calendar = getAdvancedControl().getSelectedTimeCalendar();
        int dayNumber = ((MonthDayView) view).getDayNumber();
        calendar.setTimeInMillis(tag.getTimeInMillis());
        calendar.set(Calendar.DAY_OF_MONTH, dayNumber);
        cellView.setSelectedDay(calendar.getTimeInMillis());
    }
}
