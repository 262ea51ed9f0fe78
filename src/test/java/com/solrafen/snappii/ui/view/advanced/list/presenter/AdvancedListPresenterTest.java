/*
 * Tests that build the list presenters directly instead of through a screen. Before each test the
 * server starts, the app is pointed at it and reloads its config, and the io and main-thread
 * schedulers become trampoline. After each test the plugins are reset and the server is stopped. A
 * dynamic proxy implements the view interface and records each call. presenter wires the shared
 * data provider, a new interactor and a loader into a table selection presenter or a plain one,
 * and lastTold reads the most recent recorded call with a prefix.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.DetailView;
import com.solrafen.snappii.ui.view.advanced.list.view.ListEditPermissions;
import com.solrafen.snappii.values.STableSelectionValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import serverstub.AppHost;
import serverstub.AppServer;

/**
 * The list presenters over the sample app's people (data source 5, 45 rows on the server), with
 * a view that records what it is told; loads run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedListPresenterTest {

    private AppServer server;
    /**
     * Each call is recorded as its method name plus its arguments, for example
     * "itemRangeChanged[20, 20]"; a call without arguments is recorded as the bare name.
     */
    private final List<String> told = new ArrayList<>();
    private final AdvancedControlView view = (AdvancedControlView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{AdvancedControlView.class}, (proxy, method, args) -> {
                told.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                // The presenter gets a DetailView to fill; every other call returns null.
                return "getDetailView".equals(method.getName()) ? new DetailView(null) : null;
            });
    /**
     * One provider per test, shared by each presenter the test builds, so checks read rows through
     * it.
     */
    private final DataSourceDataProvider rows = new DataSourceDataProvider();

    @Before
    public void loadTheSampleApp() throws Exception {
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
        ((SnappiiApplication) RuntimeEnvironment.getApplication()).loadConfig();
        // Trampoline runs scheduled work on the calling thread, so a load ends before the call
        // that started it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void stopServer() {
        // Resetting also drops the error handler and the TestScheduler set by one test.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.stop();
    }

    private AdvancedListPresenterImpl people() {
        AdvancedControl control = (AdvancedControl) SnappiiApplication.getConfig().getControlById("people");
        return presenter(control);
    }

    private AdvancedListPresenterImpl presenter(AdvancedControl control) {
        DataSourceInteractor interactor = new DataSourceInteractor();
        // The pager and the presenter share one interactor.
        DataSourceLoader loader = new DataSourceLoader(rows, NewSnappiiRequestor.getSharedInstance(), new DataSourceDataPager(interactor));
        // Both branches take the same arguments; only a TableSelectionControl gets the selection
        // presenter.
        return control instanceof TableSelectionControl
                ? new TableSelectionPresenterImpl(control, null, rows, loader, NewSnappiiRequestor.getSharedInstance(), interactor, view)
                : new AdvancedListPresenterImpl(control, null, rows, loader, NewSnappiiRequestor.getSharedInstance(), interactor, view);
    }

    private String lastTold(String prefix) {
        String last = null;
        for (String call : told) {
            // Keeps the last match; null if no call had the prefix.
            last = call.startsWith(prefix) ? call : last;
        }
        return last;
    }

    @Test
    public void theNextPageLoadsAtTheLastRowUntilTheTotalAndTellsItsRange() {
        AdvancedListPresenterImpl presenter = people();
        presenter.loadData();
        // Scrolling to row 18 loads nothing, so 20 rows remain. Reaching row 19 loads rows 20 to
        // 39, and reaching row 39 loads the last 5 of the 45.
        presenter.onScrollChanged(10, 18);
        assertEquals(20, rows.getCount());
        presenter.onScrollChanged(18, 19);
        assertEquals("itemRangeChanged[20, 20]", lastTold("itemRangeChanged"));
        presenter.onScrollChanged(38, 39);
        assertEquals("itemRangeChanged[40, 5]", lastTold("itemRangeChanged"));
        told.clear();
        presenter.onScrollChanged(40, 44);
        assertEquals(45, rows.getCount());
        // At the total no further load starts, so no loading indicator is asked for.
        assertFalse(told.contains("showItemLoadingIndicator"));
    }

    @Test
    public void aQueryThatFailedLoadsWhenAskedAgain() {
        // Nothing answers on port 1, so the first load fails.
        AppHost.pointAppAt("http://localhost:1/api");
        AdvancedListPresenterImpl presenter = people();
        presenter.loadData();
        assertTrue(lastTold("showDataLoadingError") != null);
        assertEquals(0, rows.getCount());

        AppHost.pointAppAt(server.getUrl());
        presenter.loadData();
        // The failed query is not kept: after the server is back the same presenter loads the
        // first 20 rows.
        assertEquals(20, rows.getCount());
    }

    @Test
    public void aFailedDetailOrDeleteIsToldToTheListWhileItIsThere() {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected; the test expects none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The people's rows get a one-to-one child, which the detail loads.
        ((List<Relationship>) SnappiiApplication.getConfig().getDataSourceById(5).getRelationships()).add(new Gson().fromJson(
                "{\"type\": \"oneToOne\", \"parentDataSourceId\": 5, \"childDataSourceId\": 8, \"parentIdField\": \"name\", \"childIdField\": \"name\"}",
                Relationship.class));
        AdvancedListPresenterImpl presenter = people();
        presenter.loadData();
        // Pointing away after the list loaded makes only the detail's child load fail.
        AppHost.pointAppAt("http://localhost:1/api");
        presenter.onItemClick(0);
        assertTrue(lastTold("showDataLoadingError") != null);

        // A delete that fails after the list is gone.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        presenter.deleteItem(0);
        presenter.onDestroy();
        io.triggerActions();
        assertEquals(List.of(), crashes);
    }

    @Test
    public void shareWantsACheckedRowAndSelectAllFollowsTheChecks() {
        AdvancedListPresenterImpl presenter = people();
        presenter.loadData();
        // Share with no checked row only gives the toast "None selected".
        presenter.onShareClicked();
        assertEquals("showToast[None selected]", lastTold("showToast"));

        presenter.enableShareMode();
        presenter.onItemCheck(0, true);
        presenter.syncSelectAllButtonState();
        // With one row checked the toolbar mode is 4; after selectAll it is 3; closing share gives
        // 0 and clears the checks.
        assertEquals("setToolbarMode[4]", lastTold("setToolbarMode"));
        presenter.selectAll(true);
        presenter.syncSelectAllButtonState();
        assertEquals("setToolbarMode[3]", lastTold("setToolbarMode"));
        presenter.onCloseShare();
        assertEquals("setToolbarMode[0]", lastTold("setToolbarMode"));
        assertFalse(rows.isItemChecked(0));
    }

    private TableSelectionPresenterImpl selection(String mode) {
        // Built from JSON: data source 5, the given selection mode, and one field copying the
        // row's "name" into the input "who".
        TableSelectionControl control = new TableSelectionControl(new SnappiiButton());
        control.setControlId("pick");
        control.parseFromJson(JsonParser.parseString("{\"dataSourceId\": 5, \"selectionMode\": \"" + mode
                + "\", \"fields\": [{\"inputFieldId\": \"who\", \"dataFieldId\": \"name\"}]}").getAsJsonObject(),
                new Gson(), SnappiiApplication.getConfig());
        TableSelectionPresenterImpl presenter = (TableSelectionPresenterImpl) presenter(control);
        // Starts from an empty value, loads, then checks rows 0 and 1.
        presenter.setValue(new STableSelectionValue("pick"));
        presenter.loadData();
        presenter.onItemCheck(0, true);
        presenter.onItemCheck(1, true);
        return presenter;
    }

    private static List<String> picked(TableSelectionPresenterImpl presenter) {
        List<String> names = new ArrayList<>();
        presenter.getValue().getRows().forEach(row -> names.add(row.getValueByControlId("who").getTextValue()));
        return names;
    }

    @Test
    public void aSingleSelectionKeepsTheLastRowAndAnUncheckedRowLeavesAMultipleOne() {
        // Single mode keeps only the last checked row, row 1 (Ben Smith).
        assertEquals(List.of("Ben Smith"), picked(selection("single")));

        TableSelectionPresenterImpl multiple = selection("multiple");
        multiple.onItemCheck(0, false);
        assertEquals(List.of("Ben Smith"), picked(multiple));
        // The value also keeps the hash code of each picked row, here only row 1's.
        assertEquals(List.of(rows.getItem(1).hashCode()), multiple.getValue().getItemsHashCodes());

        // An emptied value (a cleared form) unchecks a single selection's row too.
        TableSelectionPresenterImpl single = selection("single");
        // Setting a new empty value must clear the check on row 1.
        single.setValue(new STableSelectionValue("pick"));
        assertFalse(rows.isItemChecked(1));
    }

    private static DatasourceItem ownedBy(String userId) {
        DatasourceItem item = new DatasourceItem();
        item.setSnappiiUserId(userId);
        return item;
    }

    @Test
    public void rowsAreEditedAndDeletedWithThePermissionOrByTheirOwner() {
        // With only the first flag set, a row owned by user 8 may be edited but not deleted.
        ListEditPermissions editOnly = new ListEditPermissions(true, false, false, 7);
        assertTrue(editOnly.isAllowItemEdit(ownedBy("8")));
        assertFalse(editOnly.isAllowItemDelete(ownedBy("8")));

        // With only the third flag set, user 7 may edit and delete their own rows but not user
        // 8's, and a null row is refused.
        ListEditPermissions owner = new ListEditPermissions(false, false, true, 7);
        assertTrue(owner.isAllowItemEdit(ownedBy("7")));
        assertTrue(owner.isAllowItemDelete(ownedBy("7")));
        assertFalse(owner.isAllowItemDelete(ownedBy("8")));
        assertFalse(owner.isAllowItemEdit(null));
    }
}
