/*
 * Drives the data source manager against the sample app served by a stub server. Each test starts
 * the server, points the app at it and reloads the config. It then adds, selects, updates and
 * removes rows through the manager and checks totals, page contents and aggregate figures. Local
 * sources are checked directly. The remote one is checked through the server's row store and
 * select counter, with the connectivity shadow switched off and on to reach the cached,
 * shadow-copy and replayed paths. Helpers build people rows, where items, sort options and
 * queries, so each test only states its data and expectations.
 */
package com.solrafen.snappii.database;

import static com.solrafen.snappii.config.AdvancedSearchCondition.EQUALS;
import static com.solrafen.snappii.config.AdvancedSearchCondition.GREATER_OR_EQUAL;
import static com.solrafen.snappii.config.AdvancedSearchCondition.LEFT_BRACKET;
import static com.solrafen.snappii.config.AdvancedSearchCondition.LESS_OR_EQUAL;
import static com.solrafen.snappii.config.AdvancedSearchCondition.RIGHT_BRACKET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.PendingQueryHelper;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.GroupByClause;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import serverstub.AppHost;
import serverstub.AppServer;

/**
 * The sample app's data sources: 1 is local, 2 remote; each filled with 30 people P01..P30, aged
 * 21..50, living in Paris (every third), else in Lyon (up to P10) or Nice. 3 holds the people's
 * orders (local, child of 1), 4 favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceManagerTest {

    /**
     * Names of the first ten of the 18 parisOrThirties matches, by name descending. The Paris rows
     * P30, P27, P24 and P21 lead because every other match is P20 or below: ages 30..40 belong to
     * P10..P20.
     */
    private static final List<String> PARIS_OR_THIRTIES_FIRST_PAGE =
            List.of("P30", "P27", "P24", "P21", "P20", "P19", "P18", "P17", "P16", "P15");

    /**
     * Taken from getInstance, so the tests go through the same manager object the app code
     * reaches.
     */
    private final DataSourceManager manager = DataSourceManager.getInstance();
    private AppServer server;
    private ConnectivityManager connectivity;
    /**
     * Kept from setup so that setOnline(true) can put back the same active network after going
     * offline.
     */
    private NetworkInfo network;

    @Before
    public void loadTheSampleApp() throws Exception {
        server = AppServer.start(null);
        // The app is pointed at this server before loadConfig, so the config and remote data come
        // from it.
        AppHost.pointAppAt(server.getUrl());
        ((SnappiiApplication) RuntimeEnvironment.getApplication()).loadConfig();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the row for person i. The name is zero-padded to two digits and the age is 20 + i.
     * The city is Paris when i is a multiple of 3, else Lyon up to 10 and Nice above. For example,
     * 9 gives P09, Paris, 29 and 11 gives P11, Nice, 31. Over 1..30 that makes 10 Paris, 7 Lyon
     * and 13 Nice.
     */
    private static Map<String, String> person(int i) {
        return Map.of("name", String.format("P%02d", i), "city", i % 3 == 0 ? "Paris" : i <= 10 ? "Lyon" : "Nice",
                "age", String.valueOf(20 + i));
    }

    /**
     * Adds P01..P30 in order and returns their snappii primary keys in the same order, so
     * keys.get(i - 1) belongs to person i.
     */
    private List<String> addPeople(int dataSourceId) throws Exception {
        List<String> keys = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            keys.add(manager.add(AddDataQuery.create(dataSourceId, person(i))).getSnappiiPrimaryKey());
        }
        return keys;
    }

    private static WhereItem where(String field, AdvancedSearchCondition condition, String value, String comparator) {
        return new WhereItem(new DataField(field), condition, value, comparator);
    }

    /**
     * Only checked options take part in sorting; the sort test shows that the first checked one
     * decides.
     */
    private static SortOption sort(String field, String type, boolean checked) {
        SortOption option = new SortOption();
        option.setFieldId(field);
        option.setSortType(type);
        option.setChecked(checked);
        return option;
    }

    private static SelectDataQuery select(int dataSourceId, SortOption... sortOptions) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setSortOptions(List.of(sortOptions));
        return query;
    }

    /** city = Paris OR (age >= 30 AND age <= 40), by name descending, 10 a page. */
    private static SelectDataQuery parisOrThirties(int dataSourceId) {
        SelectDataQuery query = select(dataSourceId, sort("name", SortOption.DESC_SORT_TYPE, true));
        // Each item's comparator joins it to the next item. The brackets make the two age bounds
        // combine with AND before the result is ORed with the city test. The matches are the 10
        // Paris people plus the 8 others aged 30..40 (P10, P11, P13, P14, P16, P17, P19, P20), 18
        // in all.
        query.setWhereItems(List.of(where("city", EQUALS, "Paris", "OR"),
                SelectDataQuery.makeBracket(LEFT_BRACKET, "AND"),
                where("age", GREATER_OR_EQUAL, "30", "AND"),
                where("age", LESS_OR_EQUAL, "40", "AND"),
                SelectDataQuery.makeBracket(RIGHT_BRACKET, "AND")));
        query.setPageSize(10);
        return query;
    }

    /**
     * Reads one raw field from each returned item, in result order; an item without that field
     * gives null.
     */
    private static List<String> values(DataSourceSelectResult result, String field) {
        return result.getItems().stream().map(item -> item.getRawValues().get(field)).collect(Collectors.toList());
    }

    /**
     * Groups source 1 by city with one aggregate named figure and maps each city to the figure's
     * text. A row with no city lands under the null key. COUNT with a null field counts rows,
     * giving 10, 7 and 13 for the sample people.
     */
    private Map<String, String> byCity(AggregateFunctionType type, String field) throws Exception {
        SelectDataQuery query = select(1);
        query.setGroupBy(new GroupByClause());
        query.getGroupBy().getFields().add(new DataField("city"));
        query.setAggregates(new Aggregates());
        query.getAggregates().getAggregateFunctions().put("figure", new AggregateFunction(type, field, "figure"));
        Map<String, String> figures = new HashMap<>();
        for (DatasourceItem group : manager.selectSync(query).getItems()) {
            figures.put(group.getRawValues().get("city"), group.getValues().get("figure").getTextValue());
        }
        return figures;
    }

    /**
     * Offline clears the active network. Online restores it and also calls onAvailable on each
     * registered network callback, because restoring the info alone notifies no callback.
     */
    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
        if (online) {
            shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        }
    }

    @Test
    public void localDataSourceSelectsGroupsAndChangesItsRows() throws Exception {
        List<String> keys = addPeople(1);

        // The total counts every match, while the page holds at most pageSize, here 10, of them.
        DataSourceSelectResult page = manager.selectSync(parisOrThirties(1));
        assertEquals(18, page.getTotal());
        assertEquals(PARIS_OR_THIRTIES_FIRST_PAGE, values(page, "name"));
        assertEquals(Map.of("Paris", "10", "Lyon", "7", "Nice", "13"), byCity(AggregateFunctionType.COUNT, null));
        // Paris sums to 3+6+..+30 plus 20 each, 165 + 200 = 365. Lyon gives 37 + 140 = 177 and
        // Nice 263 + 260 = 523. SUM comes back as decimal text.
        assertEquals(Map.of("Paris", "365.0", "Lyon", "177.0", "Nice", "523.0"), byCity(AggregateFunctionType.SUM, "age"));

        // P01 moves to Paris and becomes the 19th match. Removing P30 (index 29, a Paris row)
        // brings the total back to 18 and leaves P27 first by name descending.
        manager.update(UpdateDataQuery.create(1, keys.get(0), Map.of("city", "Paris")));
        assertEquals(19, manager.selectSync(parisOrThirties(1)).getTotal());
        manager.remove(1, keys.get(29));
        page = manager.selectSync(parisOrThirties(1));
        assertEquals(18, page.getTotal());
        assertEquals("P27", values(page, "name").get(0));
    }

    @Test
    public void remoteSelectComesFromTheServerThenFromTheCacheUntilAnAddThatGoesToTheShadowCopy() throws Exception {
        for (int i = 1; i <= 30; i++) {
            // Rows go straight into the server's store, so the app only sees them through a remote
            // select.
            server.dataSources.add(2, person(i));
        }
        SelectDataQuery query = parisOrThirties(2);
        query.setAllowSelectFromCache(true);
        DataSourceSelectResult page = manager.selectSync(query);
        assertEquals(18, page.getTotal());
        assertEquals(PARIS_OR_THIRTIES_FIRST_PAGE, values(page, "name"));
        SelectDataQuery same = parisOrThirties(2);
        same.setAllowSelectFromCache(true);
        // With the cache allowed, an equal query returns the very same result object, and the
        // server has answered only one select.
        assertSame(page, manager.selectSync(same));
        assertEquals(1, server.dataSources.getSelectsAnswered());

        DataSourceAddResult added = manager.add(AddDataQuery.create(2, Map.of("name", "P99", "city", "Paris", "age", "99")));
        // The new remote row gets key 31, following the server's 30 rows.
        assertEquals("31", added.getSnappiiPrimaryKey());
        // Offline, a select without the cache reads the shadow copy. Its 11 rows are the ten the
        // first page brought plus P99, which sorts first by name descending.
        setOnline(false);
        DataSourceSelectResult shadow = manager.selectSync(parisOrThirties(2));
        assertEquals(11, shadow.getTotal());
        assertEquals("P99", values(shadow, "name").get(0));

        // Back online, the same cache-allowed query goes to the server again, a second select. It
        // now counts 19: the 18 plus P99.
        setOnline(true);
        page = manager.selectSync(same);
        assertEquals(19, page.getTotal());
        assertEquals(2, server.dataSources.getSelectsAnswered());
    }

    @Test
    public void offlineWritesAreKeptAndReplayedInOrderUnderTheServersKey() throws Exception {
        // While offline, the add and the update stay local. The select shows age 77 and the
        // server's store for source 2 stays empty.
        setOnline(false);
        String localKey = manager.add(AddDataQuery.create(2, person(1))).getSnappiiPrimaryKey();
        manager.update(UpdateDataQuery.create(2, localKey, Map.of("age", "77")));
        assertEquals(List.of("77"), values(manager.selectSync(select(2)), "age"));
        assertTrue(server.dataSources.rows(2).isEmpty());

        CountDownLatch told = new CountDownLatch(1);
        // Only an UNKNOWN invalidation of source 2 releases the latch. The test uses it as the
        // sign that replay after reconnecting is done and waits up to 10 seconds for it.
        DataSourceInvalidateListener listener = (id, reason, keys, handlers) -> {
            if (reason == DataSourceInvalidateListener.Reason.UNKNOWN) {
                told.countDown();
            }
        };
        manager.registerInvalidateListener(listener, 2);
        setOnline(true);
        assertTrue(told.await(10, TimeUnit.SECONDS));
        manager.unregisterInvalidateListener(listener);

        // The server holds one row with the add and then the update applied, under key 1. Offline
        // again, the local copy shows that key instead of the one given while offline.
        assertEquals(List.of(Map.of("name", "P01", "city", "Lyon", "age", "77", "snappii_primary_key", "1")),
                server.dataSources.rows(2));
        setOnline(false);
        assertEquals(List.of("1"), values(manager.selectSync(select(2)), "snappii_primary_key"));
    }

    @Test
    public void sortIsDecidedByTheFirstCheckedOptionTiesKeepTheirOrderAndPagesCountFromZero() throws Exception {
        addPeople(1);
        // Only checked options count, and the first of them, city ascending, decides. Name
        // descending is not applied, so rows within a city keep the order they were added. Pages
        // count from zero: start 1 with 7 a page skips Lyon's 7 rows and shows the first 7 Nice
        // rows.
        SelectDataQuery query = select(1, sort("age", SortOption.DESC_SORT_TYPE, false),
                sort("city", SortOption.ASC_SORT_TYPE, true), sort("name", SortOption.DESC_SORT_TYPE, true));
        query.setPageSize(7);
        query.setStart(1);
        DataSourceSelectResult page = manager.selectSync(query);
        assertEquals(30, page.getTotal());
        assertEquals(List.of("Nice", "Nice", "Nice", "Nice", "Nice", "Nice", "Nice"), values(page, "city"));
        assertEquals(List.of("P11", "P13", "P14", "P16", "P17", "P19", "P20"), values(page, "name"));

        // Start 5 would begin at row 35 of 30, so the page is empty while the total still counts
        // all 30.
        query.setStart(5);
        page = manager.selectSync(query);
        assertEquals(30, page.getTotal());
        assertTrue(page.getItems().isEmpty());
    }

    @Test
    public void aggregatesGiveOneResultAndGroupingNeedsAnAggregate() throws Exception {
        addPeople(1);
        // These are the expected values over ages 21..50, with 1065 = 30 * 35.5. Numeric
        // aggregates come back as decimals. FIRST and LAST give the raw value of the first and
        // last row in name order: P01 (21) and P30 (50).
        Map<AggregateFunctionType, String> expected = new LinkedHashMap<>();
        expected.put(AggregateFunctionType.COUNT, "30");
        expected.put(AggregateFunctionType.SUM, "1065.0");
        expected.put(AggregateFunctionType.MIN, "21.0");
        expected.put(AggregateFunctionType.MAX, "50.0");
        expected.put(AggregateFunctionType.AVG, "35.5");
        expected.put(AggregateFunctionType.FIRST, "21");
        expected.put(AggregateFunctionType.LAST, "50");
        for (Map.Entry<AggregateFunctionType, String> aggregate : expected.entrySet()) {
            SelectDataQuery query = select(1, sort("name", SortOption.ASC_SORT_TYPE, true));
            // A single aggregate function yields one item, whose value sits under the field
            // result.
            query.setAggregateFunction(new AggregateFunction(aggregate.getKey(), "age", null));
            assertEquals(aggregate.getKey().name(), List.of(aggregate.getValue()), values(manager.selectSync(query), "result"));
        }

        // Grouping with an empty aggregate set is not applied, so all 30 rows come back.
        SelectDataQuery grouped = select(1);
        grouped.setGroupBy(new GroupByClause());
        grouped.getGroupBy().getFields().add(new DataField("city"));
        grouped.setAggregates(new Aggregates());
        assertEquals(30, manager.selectSync(grouped).getTotal());

        // P31 has no city, so byCity counts it under the null key.
        manager.add(AddDataQuery.create(1, Map.of("name", "P31")));
        assertEquals("1", byCity(AggregateFunctionType.COUNT, null).get(null));
    }

    @Test
    public void anUpdateWhoseWhereCantBeBuiltFailsAndChangesNoRow() throws Exception {
        addPeople(1);
        // A null key with where items updates by condition. The unmatched right bracket stops the
        // where from being built, so the update throws IOException. The city counts afterwards
        // show that no row changed.
        UpdateDataQuery update = UpdateDataQuery.create(1, null, Map.of("city", "Rome"));
        update.setWhereItems(List.of(where("name", EQUALS, "P01", "AND"), SelectDataQuery.makeBracket(RIGHT_BRACKET, "AND")));
        assertThrows(IOException.class, () -> manager.update(update));
        assertEquals(Map.of("Paris", "10", "Lyon", "7", "Nice", "13"), byCity(AggregateFunctionType.COUNT, null));
    }

    @Test
    public void aQueueThatCantBeReadMakesTheSyncFail() throws Exception {
        PendingQueryHelper helper = PendingQueryHelper.getHelper(RuntimeEnvironment.getApplication());
        // Writes a pending-query row whose blob holds no readable query. The helper is closed
        // before the synchronizer runs, and startSync then returns false.
        helper.getWritableDatabase().execSQL("INSERT INTO pending_queries (query, finished) VALUES (x'00', 0)");
        helper.close();
        assertFalse(new DatasourceSynchronizer(RuntimeEnvironment.getApplication(), SnappiiApplication.getConfig()).startSync());
    }

    @Test
    public void childRowsAreSelectedForTheirParent() throws Exception {
        addPeople(1);
        // Orders link to their owner by name. Selecting source 3 with P02's row as parent returns
        // only P02's orders, in the order they were added.
        manager.add(AddDataQuery.create(3, Map.of("product", "tea", "owner", "P02")));
        manager.add(AddDataQuery.create(3, Map.of("product", "jam", "owner", "P03")));
        manager.add(AddDataQuery.create(3, Map.of("product", "pie", "owner", "P02")));
        SelectDataQuery parentQuery = select(1);
        parentQuery.setWhereItems(List.of(where("name", EQUALS, "P02", "AND")));
        SelectDataQuery orders = select(3);
        orders.setParentDataSourceItem(manager.selectSync(parentQuery).getItems().get(0));

        assertEquals(List.of("tea", "pie"), values(manager.selectSync(orders), "product"));
    }

    @Test
    public void childRowsFailWhenTheirJunctionCantBeRead() throws Exception {
        Path config = Files.createTempFile("junction", ".json");
        // Copies the sample config with the one-to-many link turned into many-to-many through
        // source 2, the remote one. The server is restarted with that copy so loadConfig picks it
        // up.
        Files.writeString(config, Files.readString(Path.of(AppServer.SAMPLE_APP))
                .replace("\"oneToMany\"", "\"manyToMany\", \"junctionTableId\": 2"));
        server.stop();
        server = AppServer.start(config.toString());
        AppHost.pointAppAt(server.getUrl());
        ((SnappiiApplication) RuntimeEnvironment.getApplication()).loadConfig();
        addPeople(1);
        manager.add(AddDataQuery.create(3, Map.of("product", "tea", "owner", "P03")));
        SelectDataQuery parentQuery = select(1);
        parentQuery.setWhereItems(List.of(where("name", EQUALS, "P02", "AND")));
        SelectDataQuery orders = select(3);
        orders.setParentDataSourceItem(manager.selectSync(parentQuery).getItems().get(0));

        // With the server stopped, the junction can't be read, so the child select throws
        // IOException instead of returning rows.
        server.stop();
        assertThrows(IOException.class, () -> manager.selectSync(orders));
    }

    @Test
    public void favoriteByReferenceShowsTheFieldsOfTheRowItStandsFor() throws Exception {
        String p05 = addPeople(1).get(4);
        // A Reference favorite stores only a source, a key and a mapping from its own field title
        // to the referenced field name. The select fills its title from P05's row, while the plain
        // favorite keeps the title it was given.
        manager.add(AddDataQuery.create(4, Map.of("favoritesMode", "Reference", "parentDataSourceId", "1",
                "referencePrimaryKey", p05, "referenceMapping", "{\"title\": \"name\"}")));
        manager.add(AddDataQuery.create(4, Map.of("title", "kept as it is")));

        assertEquals(List.of("P05", "kept as it is"), values(manager.selectSync(select(4)), "title"));
    }
}
