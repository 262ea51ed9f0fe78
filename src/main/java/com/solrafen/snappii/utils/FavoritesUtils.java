package com.solrafen.snappii.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Favorites kept by reference: a favorite row names the data source (parentDataSourceId) and the
 * key (referencePrimaryKey) of the row it stands for, and which of its fields are filled from
 * which of that row's (referenceMapping, a JSON object such as {"title": "name"}). A favorite
 * may name the screen its detail shows in (detailViewId).
 */
public class FavoritesUtils {

    public enum FavoritesMode {
        COPY, REFERENCE
    }

    /**
     * The app's favorites data source (of type favorites); 0 when it has none.
     */
    public static int getFavoritesDataSourceId() {
        for (DataSource dataSource : SnappiiApplication.getConfig().getDataSources()) {
            if (dataSource.getType() == DataSource.Type.FAVORITES) {
                // The first such data source, if the config has several.
                return dataSource.getId();
            }
        }
        // Callers must check for 0 before querying with it.
        return 0;
    }

    public static FavoritesMode getItemMode(DatasourceItem item) {
        // REFERENCE only for the exact raw value "Reference"; any other value, or none, is COPY.
        return "Reference".equals(item.getRawValues().get("favoritesMode")) ? FavoritesMode.REFERENCE : FavoritesMode.COPY;
    }

    public static String getDetailViewId(DatasourceItem item) {
        return item.getRawValues().get("detailViewId");
    }

    /**
     * The referenceKey of the row a favorite stands for.
     */
    public static String getReferenceKey(DatasourceItem favorite) {
        // Must match referenceKey(row), as "<data source id>_<primary key>", e.g. "12_abc". A
        // missing value reads as "null" in the key.
        return favorite.getRawValues().get("parentDataSourceId") + "_" + favorite.getRawValues().get("referencePrimaryKey");
    }

    private static String referenceKey(DatasourceItem row) {
        return row.getDataSourceId() + "_" + row.getPrimaryKey();
    }

    /**
     * Loads the rows the references stand for, by their referenceKey.
     */
    public static Single<Map<String, DatasourceItem>> loadFlowableReferencedItems(List<DatasourceItem> references) {
        // loadReferencedItems runs on the thread that subscribes, not when this is called.
        return Single.fromCallable(() -> {
            Map<String, DatasourceItem> rows = new HashMap<>();
            for (DatasourceItem row : loadReferencedItems(references)) {
                // Keyed as getReferenceKey keys a favorite, so each favorite can look up its row.
                // A later row with the same key replaces the earlier one.
                rows.put(referenceKey(row), row);
            }
            return rows;
        });
    }

    /**
     * The rows the references stand for; a row that can't be loaded is left out.
     */
    public static List<DatasourceItem> loadReferencedItems(List<DatasourceItem> references) {
        List<DatasourceItem> loaded = new ArrayList<>();
        for (DatasourceItem reference : references) {
            Map<String, String> rawValues = reference.getRawValues();
            SelectDataQuery query = new SelectDataQuery();
            // parentDataSourceId must be a number. parseInt throws outside the try below, which
            // ends the whole load.
            query.setDataSourceId(Integer.parseInt(rawValues.get("parentDataSourceId")));
            query.setWhereItems(DataQueryWithWhere.fieldEquals("snappii_primary_key", rawValues.get("referencePrimaryKey")));
            try {
                loaded.addAll(DataSourceManager.getInstance().selectSync(query).getItems());
            } catch (Exception e) {
                Timber.e(e, "on loading a favorite's row");
            }
        }
        return loaded;
    }

    public static Map<String, String> parseMapping(String mapping) {
        // Gson gives null for null or empty text, which becomes an empty map. Malformed JSON
        // throws JsonSyntaxException.
        Map<String, String> fields = new Gson().fromJson(mapping, new TypeToken<Map<String, String>>() {
        }.getType());
        return fields != null ? fields : new HashMap<>();
    }
}
