package com.solrafen.snappii.database.query;

import com.google.gson.Gson;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A select: the matching rows sorted, grouped or aggregated, one page of them (start is the page's
 * index), and their total. A page holds 20 rows unless another page size is given
 * (Integer.MAX_VALUE: all rows on one page). Two selects are equal when they ask the same (the
 * same JSON is sent for them); the answers are cached by that.
 */
public class SelectDataQuery extends DataQueryWithWhere {
    private static final long serialVersionUID = 1L;
    private static final Gson GSON = new Gson();

    private int pageSize = 20;
    private int start;
    private List<SortOption> sortOptions = new ArrayList<>();
    private GroupByClause groupBy;
    private Aggregates aggregates;
    private AggregateFunction aggregateFunction = new AggregateFunction();
    /**
     * Transient, so Gson leaves it out of the JSON: two selects that differ only in this flag are
     * equal and share a cache entry. Java serialization drops it too.
     */
    private transient boolean allowSelectFromCache;
    private Map<String, String> requestParams;
    private boolean ignoreRelations;

    public SelectDataQuery() {
    }

    /**
     * The where items and sort options are copied lists. groupBy, aggregates, aggregateFunction
     * and requestParams are the same objects as in other, so changing one of them changes both
     * selects.
     */
    public SelectDataQuery(SelectDataQuery other) {
        setDataSourceId(other.getDataSourceId());
        setWhereItems(new ArrayList<>(other.getWhereItems()));
        setParentDataSourceItem(other.getParentDataSourceItem());
        pageSize = other.pageSize;
        start = other.start;
        sortOptions = new ArrayList<>(other.sortOptions);
        groupBy = other.groupBy;
        aggregates = other.aggregates;
        aggregateFunction = other.aggregateFunction;
        allowSelectFromCache = other.allowSelectFromCache;
        requestParams = other.requestParams;
        ignoreRelations = other.ignoreRelations;
    }

    /**
     * A where item that opens (LEFT_BRACKET) or closes (RIGHT_BRACKET) a bracket; the comparator
     * of a closing bracket joins the bracket to what follows.
     */
    public static WhereItem makeBracket(AdvancedSearchCondition condition, String comparator) {
        // The DataField is empty: a bracket names no field.
        return new WhereItem(new DataField(), condition, null, comparator);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public GroupByClause getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(GroupByClause groupBy) {
        this.groupBy = groupBy;
    }

    public Aggregates getAggregates() {
        return aggregates;
    }

    public void setAggregates(Aggregates aggregates) {
        this.aggregates = aggregates;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public boolean isAllowSelectFromCache() {
        return allowSelectFromCache;
    }

    public void setAllowSelectFromCache(boolean allowSelectFromCache) {
        this.allowSelectFromCache = allowSelectFromCache;
    }

    /**
     * Parameters the server's filter takes besides the where items.
     */
    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * With true, the rows come without the rows of related data sources.
     */
    public void setIgnoreRelations(boolean ignoreRelations) {
        this.ignoreRelations = ignoreRelations;
    }

    @Override
    public boolean equals(Object o) {
        // Gson writes the fields of each object's own class, static and transient ones aside. Any
        // field that changes the answer must stay non-transient, or different selects would be
        // taken as equal.
        return o instanceof SelectDataQuery && GSON.toJson(this).equals(GSON.toJson(o));
    }

    @Override
    public int hashCode() {
        // Built from the same JSON as equals, so equal selects hash alike. A select changed after
        // it keys a cache no longer finds its entry.
        return GSON.toJson(this).hashCode();
    }
}
