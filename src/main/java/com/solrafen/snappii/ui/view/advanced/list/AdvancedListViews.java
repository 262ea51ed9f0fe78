/*
 * The single static method first picks the view class from the control's type, initialises it with
 * a detail view and an item edit view built from the control, and tags it with the control's id.
 * It then wires one data-source interactor into a pager, a loader and the presenter, using the
 * requestor's shared instance, so they all work on the same state. The provider created here is
 * handed to both loader and presenter, which is how loaded pages reach what the presenter reads.
 */
package com.solrafen.snappii.ui.view.advanced.list;

import android.content.Context;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.FormReportListControl;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardList;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenterImpl;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CardListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FavoritesLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListInteractorImpl;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.TableSelectionPresenterImpl;
import com.solrafen.snappii.ui.view.advanced.list.view.DetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.ItemEditView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedGallery;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedGallerySplitScreen;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;
import com.solrafen.snappii.ui.view.calendar.SFramedCalendarView;
import com.solrafen.snappii.values.STableSelectionValue;

/**
 * Makes the screen of a data-source control: its view (a list, a gallery, a gallery with the
 * detail under it, a map, a calendar or a date-range picker), and the presenter with its loader
 * for the control's kind, then starts the load. The rows are the children of the parent item
 * when one is given.
 */
public class AdvancedListViews {

    public static SBaseListView<?> create(Context context, AdvancedControl control, DatasourceItem parentItem) {
        SBaseListView<?> view;
        // The framed calendar is tested inside the calendar branch, so it gets the framed view
        // rather than the plain one.
        if (control instanceof CalendarButton) {
            view = control instanceof FramedCaledarButton ? new SFramedCalendarView(context) : new SCalendarView(context);
        } else if (control instanceof AdvancedGalleryControl) {
            view = ((AdvancedGalleryControl) control).isShowDetailView() ? new SAdvancedGallerySplitScreen(context) : new SAdvancedGallery(context);
        } else if (control instanceof AdvancedMapControl) {
            view = new AdvancedMapView(context);
        } else {
            view = new SAdvancedListView<>(context);
        }
        DetailView detailView = new DetailView(control);
        // The view is set up here, before any presenter exists, so it is ready when handed to the
        // presenter below.
        view.init(control, detailView, new ItemEditView(control));
        view.setControlId(control.getControlId());

        NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();
        DataSourceInteractor interactor = new DataSourceInteractor();
        DataSourceDataPager pager = new DataSourceDataPager(interactor);
        AdvancedListPresenterImpl presenter;
        // Favorites are tested first, so a favorites control always gets the favorites provider
        // and loader whatever other type it also has.
        if (control instanceof FavoritesControl) {
            // One FavoritesDataProvider is shared by the loader, which adds pages to it, and the
            // presenter, which reads it.
            FavoritesDataProvider provider = new FavoritesDataProvider();
            presenter = new AdvancedListPresenterImpl(control, parentItem, provider, new FavoritesLoader(provider, requestor, pager),
                    requestor, interactor, view);
        } else {
            DataSourceDataProvider provider = new DataSourceDataProvider();
            DataSourceLoader loader = new DataSourceLoader(provider, requestor, pager);
            // Each branch below passes the same provider and loader; only the presenter class
            // changes.
            if (control instanceof TableSelectionControl) {
                TableSelectionPresenterImpl selection = new TableSelectionPresenterImpl(control, parentItem, provider, loader, requestor, interactor, view);
                // The selection presenter is given a new selection value keyed by the control's
                // id, set before any loading.
                selection.setValue(new STableSelectionValue(control.getControlId()));
                presenter = selection;
            } else if (control instanceof AdvancedCardList) {
                presenter = new CardListPresenter(control, parentItem, provider, loader, requestor, interactor, view);
            } else if (control instanceof CalendarButton) {
                // Only the calendar presenter takes the control as a CalendarButton; the cast
                // holds because this branch runs only for that type.
                presenter = new CalendarPresenter((CalendarButton) control, parentItem, provider, loader, requestor, interactor, view);
            } else if (control instanceof FormReportListControl) {
                // The report list also gets its own interactor for fetching report files.
                presenter = new FormReportListPresenter(control, parentItem, provider, loader, requestor,
                        new FormReportListInteractorImpl(), interactor, view);
            } else {
                presenter = new AdvancedListPresenterImpl(control, parentItem, provider, loader, requestor, interactor, view);
            }
        }
        // The load starts only after view, provider, loader and presenter are all wired, and the
        // view is returned with it started.
        presenter.loadData();
        return view;
    }
}
