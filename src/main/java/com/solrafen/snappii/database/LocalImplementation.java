/*
 * Serves every data source operation from the device's local store. Each read loads all rows of
 * one data source through the helper, then narrows them in memory: first to the parent item's
 * related rows, then by the where items, then sorting, grouping and aggregating, and finally
 * paging. Updates and removals by query first run that same select and then act on each returned
 * primary key. Server answers are copied into the local store as a shadow copy through batch
 * tasks. setLocalDataSourceHelper has to be called before any method that touches the store.
 */
package com.solrafen.snappii.database;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.DataSourceHelperImpl;
import com.solrafen.snappii.database.orm.DataSourceRecord;
import com.solrafen.snappii.database.orm.LocalDataSourceRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.GroupByClause;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Local counterpart of Implementation, returning the same result types so callers can switch
 * sources without changing how they read results.
 */
class LocalImplementation implements Implementation {

    /**
     * Backing store that every read and write goes through; it stays null until
     * setLocalDataSourceHelper is called.
     */
    private DataSourceHelperImpl localDataSourceHelper;

    /**
     * Only used to query a junction data source when filtering by a many-to-many relationship.
     */
    private DataSourceManager dataSourceManager;

    LocalImplementation(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    /**
     * Must run before any store operation, or those operations fail on the unset helper.
     */
    public void setLocalDataSourceHelper(DataSourceHelperImpl dataSourceHelper) {
        localDataSourceHelper = dataSourceHelper;
    }

    /**
     * A failure is only logged and is not rethrown, so the caller cannot tell whether the tables
     * were cleared.
     */
    public void clearAll() {
        try {
            localDataSourceHelper.clearAll();
        } catch (SQLException e) {
            Timber.e(e, "on clearing local tables");
        }
    }

    /**
     * SQLException is wrapped in IOException so local and remote implementations share one failure
     * type.
     */
    @Override
    public DataSourceAddResult add(AddDataQuery addDataQuery) throws IOException {
        try {
            return addLocal(addDataQuery);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws IOException {
        return add(AddDataQuery.create(dataSourceId, values));
    }

    /**
     * Deletes every row of the given data source. The result is only built once the helper
     * returns, so a failure reaches the caller as an exception and never as an unsuccessful
     * result.
     */
    private DataSourceRemoveResult clearLocal(int dataSourceId) throws SQLException {
        localDataSourceHelper.clear(dataSourceId);

        DataSourceRemoveResult result = new DataSourceRemoveResult();
        result.setSuccess(true);

        return result;
    }

    /**
     * Public entry to clearLocal; it keeps the SQLException checked instead of wrapping it.
     */
    public DataSourceRemoveResult clearSqlRemoteLocalData(int dataSourceId) throws SQLException {
        return clearLocal(dataSourceId);
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
        try {
            return removeLocal(dataSourceId, primaryKey);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Mirrors a select result into the local store: rows not marked deleted are upserted and rows
     * marked deleted are removed. Everything runs in one helper batch task, and any failure inside
     * it is logged and rethrown as IOException.
     */
    void putToShadowCopy(DataSourceSelectResult selectResult) throws IOException {
        final List<DatasourceItem> items = selectResult.getItems();
        // Also required by the get(0) below, which would throw on an empty list.
        if (items.isEmpty()) {
            return;
        }
        // The items are copied before the batch runs, so the loop reads a fixed snapshot even if
        // the result's list changes afterwards.
        final List<DatasourceItem> copiedItems = new CopyOnWriteArrayList<>(items);
        // The first item's data source id is used for every row, so the input must hold items of
        // one data source only.
        final int dataSourceId = copiedItems.get(0).getDataSourceId();
        try {
            localDataSourceHelper.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<String> primaryKeysToRemove = new ArrayList<>();
                    for (DatasourceItem item : copiedItems) {
                        String primaryKey = item.getPrimaryKey();
                        // Rows without a primary key cannot be matched to a stored row, so they
                        // are neither written nor removed.
                        if (StringUtils.isBlank(primaryKey)) {
                            continue;
                        }
                        if (item.isSnappiiIsDeleted()) {
                            primaryKeysToRemove.add(primaryKey);
                        } else {
                            updateOrCreateLocalSimple(dataSourceId, primaryKey, item.getRawValues());
                        }
                    }
                    // Deletions are collected and done after all upserts in a single call, which
                    // splits them into chunks of at most 900 keys.
                    removeLocal(dataSourceId, primaryKeysToRemove);
                    return null;
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            throw new IOException(e);
        }
    }

    /**
     * Writes one row of a server's answer into the shadow copy, or removes it when the server
     * reports it deleted.
     */
    void batchPutShadowRow(List rows, int index) {
        // The raw list must contain DatasourceItem objects, or this cast throws
        // ClassCastException. A store failure is rethrown unchecked because the method declares no
        // checked exceptions.
        DatasourceItem item = (DatasourceItem) rows.get(index);
        try {
            if (item.isSnappiiIsDeleted()) {
                removeLocal(item.getDataSourceId(), item.getPrimaryKey());
            } else {
                updateOrCreateLocalSimple(item.getDataSourceId(), item.getPrimaryKey(), item.getRawValues());
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reuses the select pipeline to find matching rows. Only the items that selectLocal returns,
     * which lie inside its page window, are removed.
     */
    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery removeDataQuery) throws IOException {
        try {
            SelectDataQuery localSelectQuery = new SelectDataQuery();
            localSelectQuery.setDataSourceId(removeDataQuery.getDataSourceId());
            localSelectQuery.setWhereItems(removeDataQuery.getWhereItems());
            localSelectQuery.setParentDataSourceItem(removeDataQuery.getParentDataSourceItem());

            return removeLocal(localSelectQuery);
        } catch (SQLException e) {
            Timber.e(e, "on remove");
            throw new IOException(e);
        }
    }

    /**
     * Runs a single upsert inside a batch task. A SQLException passes through unchanged, and any
     * other failure is wrapped in one, so callers only handle SQLException.
     */
    void updateOrCreateLocal(final Integer dataSourceId, final String primaryKey, final Map<String, String> dataMap) throws SQLException {
        try {
            localDataSourceHelper.callBatchTasks(new Callable<DataSourceUpdateResult>() {
                @Override
                public DataSourceUpdateResult call() throws Exception {
                    return updateOrCreateLocalSimple(dataSourceId, primaryKey, dataMap);
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Rows are written under the id of the currently signed-in user taken from the application.
     * Any failure surfaces as an exception, so a returned result is always successful.
     */
    private DataSourceUpdateResult updateOrCreateLocalSimple(Integer dataSourceId, String primaryKey, Map<String, String> dataMap) throws SQLException {
        Integer userId = SnappiiApplication.getInstance().getUserInfo().getId();
        localDataSourceHelper.updateOrCreate(dataSourceId, userId, primaryKey, dataMap);

        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setSuccess(true);

        return result;
    }

    /**
     * The local store keeps no separate cache, so there is nothing to clear.
     */
    public void clearCache() {
        //nothing
    }

    /**
     * Removes the child rows whose childIdField holds parentIdFieldValue, using the same
     * select-then-remove path as remove(RemoveDataQuery).
     */
    @Override
    public DataSourceRemoveResult removeAll(int childDataSourceId, String childIdField,
                                            String parentIdFieldValue) throws IOException {
        RemoveDataQuery query = RemoveDataQuery.createForChildren(childDataSourceId, childIdField, parentIdFieldValue);
        return remove(query);
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery selectDataQuery) throws IOException {
        try {
            return selectLocal(selectDataQuery);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Catches Exception and not only SQLException, because updateLocal declares Exception.
     */
    @Override
    public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> dataToSend)
            throws IOException {
        try {
            return updateLocal(dataSourceId, primaryKey, dataToSend);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Selects the rows that match the where items, then applies the same new values to each one by
     * primary key. affectedPrimaryKeys follows the select order and, like removal, covers only the
     * rows in the select's page window.
     */
    @Override
    public DataSourceUpdateResult update(UpdateDataQuery updateDataQuery) throws IOException {
        try {
            SelectDataQuery selectDataQuery = new SelectDataQuery();
            selectDataQuery.setDataSourceId(updateDataQuery.getDataSourceId());
            selectDataQuery.setWhereItems(updateDataQuery.getWhereItems());

            DataSourceSelectResult selectResult = selectLocal(selectDataQuery);

            List<String> affectedPrimaryKeys = new ArrayList<String>();

            for (DatasourceItem datasourceItem : selectResult.getItems()) {
                String primaryKey = datasourceItem.getPrimaryKey();

                // Each item's own data source id is used, which equals the query's id because the
                // select ran on that data source.
                updateLocal(datasourceItem.getDataSourceId(),
                        primaryKey,
                        updateDataQuery.getNewValues());

                affectedPrimaryKeys.add(primaryKey);
            }

            DataSourceUpdateResult updateResult = new DataSourceUpdateResult();
            updateResult.setSuccess(true);
            updateResult.setAffectedPrimaryKeys(affectedPrimaryKeys);

            return updateResult;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs each named query according to its runtime type. Queries of any other type are left out
     * of the result. An IOException from one query stops the loop, and writes already done by
     * earlier queries stay in place.
     */
    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException {
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();

        for (String queryName : queries.keySet()) {
            DataQueryBase query = queries.get(queryName);

            DataSourceOperationResult operationResult = null;
            if (query instanceof SelectDataQuery) {
                operationResult = select((SelectDataQuery) query);
            } else if (query instanceof RemoveDataQuery) {
                operationResult = remove((RemoveDataQuery) query);
            } else if (query instanceof UpdateDataQuery) {
                operationResult = update((UpdateDataQuery) query);
            } else if (query instanceof AddDataQuery) {
                operationResult = add((AddDataQuery) query);
            }

            if (operationResult != null) {
                result.setResultFor(queryName, operationResult);
            }
        }

        return result;
    }

    /**
     * Filters are applied before sorting and grouping, and aggregation runs last, so an aggregate
     * covers only the filtered, sorted and grouped rows.
     */
    public DataSourceSelectResult selectLocal(SelectDataQuery selectDataQuery) throws SQLException {
        int dataSourceId = selectDataQuery.getDataSourceId();
        Config config = SnappiiApplication.getConfig();
        SnappiiApplication.getInstance().getUserInfo().getId();
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        Collection<DataSourceRecord> localRecords = selectAllFromDataSource(dataSource);
        for (DataSourceRecord record : localRecords) {
            Map<String, String> dataMap = record.getDataMap();
            // Primary key and deletion flag are put into each data map so that where items,
            // sorting and the built item can read them like ordinary fields. Local rows are always
            // reported as not deleted.
            dataMap.put("snappii_primary_key", String.valueOf(record.getSnappiiPrimaryKey()));
            dataMap.put("snappii_is_deleted", "False");
            record.setDataMap(dataMap);
        }

        DatasourceItem parentDatasourceItem = selectDataQuery.getParentDataSourceItem();
        // The parent filter is skipped when there is no parent or the parent item is not valid,
        // and every row is then kept.
        if (parentDatasourceItem != null && DatasourceItem.isItemValid(parentDatasourceItem)) {
            localRecords = performLocalFilterForParent(selectDataQuery.getDataSourceId(),
                    localRecords, parentDatasourceItem);
        }

        List<WhereItem> whereItems = selectDataQuery.getWhereItems();
        if (whereItems != null && !whereItems.isEmpty()) {
            localRecords = performLocalAdvancedSearch(localRecords, selectDataQuery);
        }

        List<SortOption> sortOptions = selectDataQuery.getSortOptions();
        if (sortOptions != null && !sortOptions.isEmpty()) {
            localRecords = performLocalSort(localRecords, sortOptions);
        }

        GroupByClause groupBy = selectDataQuery.getGroupBy();
        Aggregates aggregates = selectDataQuery.getAggregates();
        // Grouping needs both a group-by clause and aggregates; with only one of them, no grouping
        // is done.
        if (groupBy != null && aggregates != null) {
            localRecords = performLocalGroupByAndAggregate(localRecords,
                    groupBy, aggregates);
        }

        AggregateFunction aggregateFunction = selectDataQuery.getAggregateFunction();
        // This step expects getAggregateFunction to return an object even when no aggregate was
        // requested, using type NONE.
        if (aggregateFunction.getFunctionType() != AggregateFunctionType.NONE) {
            localRecords = performLocalAggregate(localRecords, aggregateFunction);
        }

        DataSourceSelectResult result = new DataSourceSelectResult();
        result.setSuccess(true);
        // Total is counted before paging, so it is the full number of matches and not the size of
        // the page.
        result.setTotal(localRecords.size());

        // start is a page number and not a row offset. Example: pageSize 20 and start 2 give
        // fromIndex 40 and toIndex min(60, size); with 45 rows the page holds rows 40 to 44, and
        // with 30 rows it is empty while total stays 30.
        int fromIndex = selectDataQuery.getPageSize() * selectDataQuery.getStart();
        int toIndex = Math.min(fromIndex + selectDataQuery.getPageSize(), localRecords.size());
        // Filtered collections from Guava are live views that run their predicates whenever they
        // are iterated. Copying into a list fixes the rows once and allows access by index.
        List<DataSourceRecord> toProcessRecords = new ArrayList<>(localRecords);
        for (int i = fromIndex; i < toIndex; i++) {
            DatasourceItem item = getDatasourceItem(dataSource, toProcessRecords.get(i),
                    selectDataQuery.getAggregates());
            // Every returned item points back to the requesting parent, or to null when the query
            // had none.
            item.setParentItem(parentDatasourceItem);
            result.getItems().add(item);
        }

        return result;
    }

    /**
     * For favorites data sources, rows in Reference mode store only a pointer to an item in
     * another data source together with a field mapping. All referenced items are loaded in one
     * call and their fields are copied into each row's data map. Other data sources are returned
     * exactly as stored.
     */
    private List<DataSourceRecord> selectAllFromDataSource(DataSource dataSource) throws SQLException {
        if (dataSource.getType() == DataSource.Type.FAVORITES) {
            List<DataSourceRecord> query = localDataSourceHelper.select(dataSource.getId());
            List<DataSourceRecord> referenceRecords = new ArrayList<>();
            List<DatasourceItem> referenceItems = new ArrayList<>();
            for (DataSourceRecord record : query) {
                Map<String, String> dataMap = record.getDataMap();
                if ("Reference".equals(dataMap.get("favoritesMode"))) {
                    referenceRecords.add(record);
                    DatasourceItem item = new DatasourceItem();
                    // Integer.valueOf throws NumberFormatException when a reference row lacks a
                    // numeric parentDataSourceId or referencePrimaryKey, and that fails the whole
                    // select.
                    Integer parentDataSourceId = Integer.valueOf(dataMap.get("parentDataSourceId"));
                    item.getRawValues().put("parentDataSourceId", String.valueOf(parentDataSourceId));
                    Integer referencePrimaryKey = Integer.valueOf(dataMap.get("referencePrimaryKey"));
                    item.getRawValues().put("referencePrimaryKey", String.valueOf(referencePrimaryKey));
                    item.getRawValues().put("referenceMapping", dataMap.get("referenceMapping"));
                    referenceItems.add(item);
                }
            }
            if (!referenceItems.isEmpty()) {
                List<DatasourceItem> loadedItems = FavoritesUtils.loadReferencedItems(referenceItems);
                Map<String, DatasourceItem> loadedItemsMaps = new HashMap<>();
                for (DatasourceItem item : loadedItems) {
                    int dataSourceId = item.getDataSourceId();
                    String primaryKey = item.getPrimaryKey();
                    // Lookup key joins data source id and primary key. Example: data source 7 and
                    // key "15" give "7_15", which matches a reference row with parentDataSourceId
                    // 7 and referencePrimaryKey 15.
                    loadedItemsMaps.put(String.valueOf(dataSourceId) + "_" + primaryKey, item);
                }
                for (DataSourceRecord record : referenceRecords) {
                    Map<String, String> dataMap = record.getDataMap();
                    Integer parentDataSourceId = Integer.valueOf(dataMap.get("parentDataSourceId"));
                    Integer referencePrimaryKey = Integer.valueOf(dataMap.get("referencePrimaryKey"));
                    DatasourceItem loadedItem = loadedItemsMaps.get(parentDataSourceId + "_" + referencePrimaryKey);
                    // A row whose referenced item could not be loaded is kept unchanged, without
                    // the mapped fields.
                    if (loadedItem == null) {
                        continue;
                    }
                    // Each mapping entry names a key to write in this row and a field to read from
                    // the referenced item; a field the item lacks is written as an empty string.
                    for (Map.Entry<String, String> entry : FavoritesUtils.parseMapping(dataMap.get("referenceMapping"))
                            .entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        String fieldValue = loadedItem.getRawValues().get(value);
                        if (fieldValue == null) {
                            fieldValue = "";
                        }
                        dataMap.put(key, fieldValue);

                    }
                    record.setDataMap(dataMap);
                }
            }
            return query;
        } else {
            return localDataSourceHelper.select(dataSource.getId());
        }
    }

    /**
     * Fields are compared as strings, so "10" sorts before "9". The first checked option where
     * both rows have a value decides the order, even when that comparison is a tie. Later options
     * are used only when an earlier one is unchecked or a value is null. Collections.sort is
     * stable, so tied rows keep their loaded order.
     */
    private List<DataSourceRecord> performLocalSort(Collection<DataSourceRecord> localRecords, final List<SortOption> sortOptions) {
        List<DataSourceRecord> result = new ArrayList<>(localRecords);
        Collections.sort(result, new Comparator<DataSourceRecord>() {
            @Override
            public int compare(DataSourceRecord o1, DataSourceRecord o2) {
                for (int i = 0; i < sortOptions.size(); i++) {
                    SortOption sortOption = sortOptions.get(i);
                    if (sortOption.isChecked()) {
                        String fieldId = sortOption.getFieldId();
                        String o1field = o1.getDataMap().get(fieldId);
                        String o2field = o2.getDataMap().get(fieldId);
                        if (o1field != null && o2field != null) {
                            return SortOption.ASC_SORT_TYPE.equals(sortOption.getSortType()) ? o1field.compareTo(o2field) : o2field.compareTo(o1field);
                        }
                    }
                }
                return 0;
            }
        });

        return result;
    }

    private Collection<DataSourceRecord> performLocalGroupByAndAggregate(
            Collection<DataSourceRecord> localRecords, GroupByClause groupByClause,
            Aggregates aggregates) {

        // Grouping needs a group-by field and an aggregate; without either it is skipped.
        if (groupByClause.getFields().isEmpty() || aggregates.getAggregateFunctions().isEmpty()) {
            return localRecords;
        }
        // Only the first group-by field is used; any others in the clause are ignored.
        final DataField groupByField = groupByClause.getFields().get(0);
        // LinkedListMultimap keeps groups in the order their first row appears and accepts a null
        // key, so rows that lack the group field form one group of their own.
        Multimap<String, DataSourceRecord> grouppedRecords = LinkedListMultimap.create();
        for (DataSourceRecord input : localRecords) {
            grouppedRecords.put(input.getDataMap().get(groupByField.getId()), input);
        }

        final Map<String, AggregateFunction> aggregateFunctions = aggregates.getAggregateFunctions();
        // Currently use only one aggregate function for grouped records
        AggregateFunction aggregateFunction = aggregateFunctions.entrySet().iterator().next().getValue();

        Collection<DataSourceRecord> result = new ArrayList<>();
        for (String groupValue : grouppedRecords.asMap().keySet()) {
            // Each group becomes a new row holding only the group value and the aggregate value.
            // Example: three rows with city A, A, B under COUNT on field n give {city: A, n: 2}
            // and {city: B, n: 1}.
            Map<String, String> groupComparedValues = new HashMap<>();

            groupComparedValues.put(groupByField.getId(), groupValue);
            Collection<DataSourceRecord> aggregateResult = performLocalAggregate(grouppedRecords.get(groupValue),
                    aggregateFunction);
            for (DataSourceRecord localDataSourceRecord : aggregateResult) {
                // For FIRST or LAST without a field, the aggregate returns the source row itself,
                // which has no "result" key, so the stored value is null.
                String value = localDataSourceRecord.getDataMap().get("result");
                groupComparedValues.put(aggregateFunction.getFieldName(), value);
            }

            LocalDataSourceRecord localDataSourceRecord = new LocalDataSourceRecord();
            localDataSourceRecord.setDataMap(groupComparedValues);
            result.add(localDataSourceRecord);
        }

        return result;
    }

    /**
     * Reduces rows to one row holding the value under "result", or for FIRST and LAST without a
     * field, to the selected row itself. FIRST and LAST follow the current order, so they depend
     * on any sort applied earlier. NONE and unknown types return the input unchanged.
     */
    private Collection<DataSourceRecord> performLocalAggregate(Collection<DataSourceRecord> localRecords,
                                                               AggregateFunction curAggregateFunction) {
        AggregateFunctionType functionType = curAggregateFunction.getFunctionType();
        if (localRecords.isEmpty()) {
            // With no rows, FIRST, LAST and NONE give an empty collection, while COUNT, SUM, MAX,
            // MIN and AVG give a single "0".
            switch (functionType) {
                case FIRST:
                case LAST:
                case NONE:
                    break;
                default:
                    localRecords = getSingleValueAggregateResult(String.valueOf(0));
                    break;
            }
            return localRecords;
        }
        String affectingField = curAggregateFunction.getAffectedField();

        List<DataSourceRecord> affectedRecords = new ArrayList<>(localRecords);

        if (functionType == AggregateFunctionType.COUNT) {

            return getSingleValueAggregateResult(String.valueOf(affectedRecords.size()));

        }
        if (functionType == AggregateFunctionType.FIRST) {

            if (StringUtils.isEmpty(affectingField)) {
                return getSingleItemAggregateResult(affectedRecords.get(0));

            } else {
                return getSingleValueAggregateResult(affectedRecords.get(0).getDataMap().get(affectingField));

            }
        }
        if (functionType == AggregateFunctionType.LAST) {

            if (StringUtils.isEmpty(affectingField)) {
                return getSingleItemAggregateResult(affectedRecords.get(affectedRecords.size() - 1));

            } else {
                return getSingleValueAggregateResult(affectedRecords.get(affectedRecords.size() - 1).getDataMap().get(affectingField));

            }

        }
        LocalAggregator<Double> aggregator;
        switch (functionType) {
            case SUM:
                aggregator = new SumAgregator();
                break;
            case MAX:
                aggregator = new MaxAgregator();
                break;
            case MIN:
                aggregator = new MinAgregator();
                break;
            case AVG:
                aggregator = new AvgAgregator();
                break;
            default:
                return localRecords;
        }

        for (DataSourceRecord rec : affectedRecords) {
            // Missing or non-numeric values count as 0 and are still counted. Example: "3", "x"
            // and "5" give SUM 8.0 and AVG 8.0 / 3, about 2.67.
            aggregator.add(parseDouble(rec.getDataMap().get(curAggregateFunction.getAffectedField())));
        }

        // The value is written with String.valueOf(double), so whole numbers come out as "8.0"
        // rather than "8".
        return getSingleValueAggregateResult(String.valueOf(aggregator.getResult()));
    }

    /**
     * Returns 0 for null, empty or unparseable text; a parse failure is logged and not rethrown.
     */
    private double parseDouble(String strNumber) {
        if (strNumber != null && strNumber.length() > 0) {
            try {
                return Double.parseDouble(strNumber);
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Wraps an existing row unchanged, so it keeps all its fields and metadata.
     */
    private Collection<DataSourceRecord> getSingleItemAggregateResult(DataSourceRecord record) {


        Collection<DataSourceRecord> result = new ArrayList<>();
        result.add(record);
        return result;
    }

    /**
     * Builds a new row whose map holds a single key, "result", so readers have to look for that
     * key.
     */
    private Collection<DataSourceRecord> getSingleValueAggregateResult(String value) {
        LocalDataSourceRecord item = new LocalDataSourceRecord();
        Map<String, String> map = new HashMap<>();
        map.put("result", value);
        item.setDataMap(map);
        Collection<DataSourceRecord> result = new ArrayList<>();
        result.add(item);
        return result;
    }

    /**
     * Keeps only the rows related to the parent item through the relationship the two data sources
     * share. Without such a relationship, or for other relationship types, every row is kept. The
     * parent must hold a value for the relationship's parent id field.
     */
    private Collection<DataSourceRecord> performLocalFilterForParent(int dataSourceId,
                                                                     Collection<DataSourceRecord> localRecords, DatasourceItem parentDatasourceItem) throws SQLException {
        Config config = SnappiiApplication.getConfig();
        DataSource currentDataSource = config.getDataSourceById(dataSourceId);
        DataSource parentDataSource = config.getDataSourceById(parentDatasourceItem.getDataSourceId());
        Relationship relationship = RelationshipUtils.getCommonRelationship(currentDataSource, parentDataSource);
        Predicate<DataSourceRecord> recordsPredicate = null;
        if (relationship != null) {
            final String parentIdField = relationship.getParentIdField();
            final String parentIdValue = parentDatasourceItem.getValues().get(parentIdField).getTextValue();
            final String childIdField = relationship.getChildIdField();

            if (relationship.getType() == Relationship.Type.ONE_TO_MANY || relationship.getType() == Relationship.Type.ONE_TO_ONE) {
                recordsPredicate = new Predicate<DataSourceRecord>() {
                    @Override
                    public boolean apply(DataSourceRecord input) {
                        String childValue = input.getDataMap().get(childIdField);
                        // StringUtils.equals is null-safe, so a row without the child field
                        // matches only when the parent's value is null as well.
                        return StringUtils.equals(parentIdValue, childValue);
                    }
                };
            } else if (relationship.getType() == Relationship.Type.MANY_TO_MANY) {
                SelectDataQuery query = new SelectDataQuery();
                query.setDataSourceId(relationship.getJunctionTableId());
                DataField currentId = new DataField();
                currentId.setId("currentId");
                WhereItem where = new WhereItem(currentId);
                where.setCondition(AdvancedSearchCondition.EQUALS);
                where.setQueryVarValue("single", parentIdValue);
                query.setWhereItems(Collections.singletonList(where));
                // Page size Integer.MAX_VALUE with start 0 gives fromIndex 0 * MAX = 0 and toIndex
                // min(MAX, size) without overflow, so every junction row comes back.
                query.setPageSize(Integer.MAX_VALUE);
                query.setStart(0);
                try {
                    final DataSourceSelectResult junctionRecords = dataSourceManager.selectSync(query);
                    recordsPredicate = new Predicate<DataSourceRecord>() {
                        @Override
                        public boolean apply(DataSourceRecord input) {
                            String childValue = input.getDataMap().get(childIdField);
                            for (DatasourceItem item : junctionRecords.getItems()) {
                                // A row is kept when some junction row's relatedId equals its
                                // child id field. The check scans all junction rows for each
                                // record.
                                if (item.getValues().get("relatedId").getTextValue().equals(childValue)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    };
                } catch (Exception e) {
                    // If the junction query fails, the select fails too rather than return every
                    // record as related.
                    Timber.e(e, "Many to many filtering");
                    throw new SQLException(e);
                }
            }
            if (recordsPredicate != null) {
                // The filter is a lazy view; the predicate runs again each time the view is
                // iterated.
                localRecords = Collections2.filter(localRecords, recordsPredicate);
            }
        }
        return localRecords;
    }

    /**
     * The where items are compiled into one WhereClause before any row is tested; a compile
     * failure aborts the select as SQLException. A row whose test throws is logged and excluded,
     * not reported as an error.
     */
    private Collection<DataSourceRecord> performLocalAdvancedSearch(Collection<DataSourceRecord> localRecords,
                                                                    SelectDataQuery selectDataQuery) throws SQLException {
        List<WhereItem> whereItems = selectDataQuery.getWhereItems();
        if (whereItems != null && !whereItems.isEmpty()) {
            final WhereClause whereClause = new WhereClause();
            try {
                whereClause.build(whereItems);
            } catch (Exception e) {
                Timber.e(e);
                throw new SQLException(e);
            }

            Predicate<DataSourceRecord> recordsPredicate = new Predicate<DataSourceRecord>() {
                @Override
                public boolean apply(DataSourceRecord input) {
                    try {
                        return whereClause.getResult(input);
                    } catch (Exception e) {
                        Timber.e(e);
                        return false;
                    }
                }
            };

            localRecords = Collections2.filter(localRecords, recordsPredicate);
        }
        return localRecords;
    }

    /**
     * Updates one row by primary key under the current user's id. The result lists that single
     * key.
     */
    private DataSourceUpdateResult updateLocal(Integer dataSourceId,
                                               String primaryKey,
                                               Map<String, String> dataToSend) throws Exception {
        Timber.i("Update local DS " + dataSourceId + "\n" + dataToSend.toString());

        Integer userId = SnappiiApplication.getInstance().getUserInfo().getId();
        localDataSourceHelper.update(dataSourceId, userId, primaryKey, dataToSend);

        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setSuccess(true);
        result.setAffectedPrimaryKeys(Collections.singletonList(String.valueOf(primaryKey)));

        return result;
    }

    /**
     * The primary key is generated by the helper and returned to the caller in the result.
     */
    private DataSourceAddResult addLocal(AddDataQuery addDataQuery) throws SQLException {
        int dataSourceId = addDataQuery.getDataSourceId();
        Map<String, String> dataToSend = addDataQuery.getValues();
        Timber.i("Add to local DS " + dataSourceId + "\n" + dataToSend.toString());

        Integer userId = SnappiiApplication.getInstance().getUserInfo().getId();
        String primaryKey = localDataSourceHelper.add(dataSourceId, userId, dataToSend);
        DataSourceAddResult result = new DataSourceAddResult();
        result.setSnappiiPrimaryKey(primaryKey);
        result.setSuccess(true);

        return result;
    }

    /**
     * Removes whatever the select returns, so every filter and the page window of the query limit
     * what is deleted.
     */
    private DataSourceRemoveResult removeLocal(SelectDataQuery selectDataQuery) throws SQLException {
        DataSourceSelectResult selectResult = selectLocal(selectDataQuery);

        List<String> primaryKeysToRemove = new ArrayList<>();
        for (DatasourceItem item : selectResult.getItems()) {
            primaryKeysToRemove.add(item.getPrimaryKey());
        }

        return removeLocal(selectDataQuery.getDataSourceId(), primaryKeysToRemove);
    }

    private DataSourceRemoveResult removeLocal(int dataSourceId, String primaryKey) throws SQLException {
        return removeLocal(dataSourceId, Collections.singletonList(primaryKey));
    }

    private DataSourceRemoveResult removeLocal(int dataSourceId,
                                               List<String> primaryKeys) throws SQLException {
        // Keys are removed in chunks of at most 900. Example: 2000 keys give chunks of 900, 900
        // and 200, one helper call each. An empty list makes no calls and still reports success.
        List<List<String>> partition = Lists.partition(primaryKeys, 900);

        for (List<String> current : partition) {
            localDataSourceHelper.remove(dataSourceId, current);
        }

        DataSourceRemoveResult removeResult = new DataSourceRemoveResult();
        removeResult.setSuccess(true);
        // The affected keys are copied so the result does not share the caller's list.
        removeResult.setAffectedPrimaryKeys(new ArrayList<String>(primaryKeys));

        return removeResult;
    }

    /**
     * Accumulates numbers one at a time and reports a single value once all rows are added.
     */
    private abstract class LocalAggregator<T> {
        public abstract void add(T v);

        public abstract T getResult();

    }

    private class SumAgregator extends LocalAggregator<Double> {
        private double sum = 0;

        public void add(Double v) {
            sum += v;
        }

        public Double getResult() {
            return sum;
        }
    }

    private class MaxAgregator extends LocalAggregator<Double> {

        /**
         * Starts at the lowest finite double rather than Double.MIN_VALUE, which is the smallest
         * positive value, so an all-negative input still gives its true maximum.
         */
        private double max = -Double.MAX_VALUE;

        public void add(Double v) {
            if (v > max) {
                max = v;
            }
        }

        public Double getResult() {
            return max;
        }
    }

    private class MinAgregator extends LocalAggregator<Double> {
        private double min = Double.MAX_VALUE;

        public void add(Double v) {
            if (v < min) {
                min = v;
            }
        }

        public Double getResult() {
            return min;
        }
    }

    private class AvgAgregator extends LocalAggregator<Double> {
        private double sum = 0;
        private int count = 0;

        public void add(Double v) {
            sum += v;
            count++;
        }

        public Double getResult() {
            // The count check avoids a division by zero when nothing was added.
            return count > 0 ? sum / count : 0;
        }
    }

    /**
     * Gives every configured field of the data source an empty-string default in the record's own
     * map before conversion, so each built item carries all fields. Entries with null values are
     * skipped. Record metadata is then copied onto the item.
     */
    private DatasourceItem getDatasourceItem(DataSource dataSource, DataSourceRecord localDataSourceRecord, Aggregates aggregates) {
        DatasourceItem item = new DatasourceItem();
        Map<String, String> dataMap = localDataSourceRecord.getDataMap();
        for (Map.Entry<String, DataField> field : dataSource.getFields().entrySet()) {
            DataField value = field.getValue();
            if (!dataMap.containsKey(value.getId())) {
                dataMap.put(value.getId(), "");
            }
        }

        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            if (entry.getValue() != null) {
                DataSourceUtils.fillDataSourceItem(dataSource, item, entry.getKey(), entry.getValue());
                DataSourceUtils.fillAggregateDataSourceItem(dataSource, item, aggregates, entry.getKey(), entry.getValue());
            }
        }
        item.setDataSourceId(localDataSourceRecord.getDataSourceId());
        item.setSnappiiUserId(String.valueOf(localDataSourceRecord.getSnappiiUserId()));
        item.setSnappiiLastUpdate(localDataSourceRecord.getSnappiiLastUpdate());
        item.setSnappiiPrimaryKey(String.valueOf(localDataSourceRecord.getSnappiiPrimaryKey()));
        return item;
    }
}
