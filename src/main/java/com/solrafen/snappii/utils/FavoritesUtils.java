package com.solrafen.snappii.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Favorites kept by reference: a favorite row names the data source (parentDataSourceId) and the
 * key (referencePrimaryKey) of the row it stands for, and which of its fields are filled from
 * which of that row's (referenceMapping, a JSON object such as {"title": "name"}).
 */
public class FavoritesUtils {

    /**
     * The rows the references stand for; a row that can't be loaded is left out.
     */
    public static List<DatasourceItem> loadReferencedItems(List<DatasourceItem> references) {
        List<DatasourceItem> loaded = new ArrayList<>();
        for (DatasourceItem reference : references) {
            Map<String, String> rawValues = reference.getRawValues();
            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(Integer.parseInt(rawValues.get("parentDataSourceId")));
            query.setWhereItems(Collections.singletonList(new WhereItem(new DataField("snappii_primary_key"),
                    AdvancedSearchCondition.EQUALS, rawValues.get("referencePrimaryKey"), "AND")));
            try {
                loaded.addAll(DataSourceManager.getInstance().selectSync(query).getItems());
            } catch (Exception e) {
                Timber.e(e, "on loading a favorite's row");
            }
        }
        return loaded;
    }

    public static Map<String, String> parseMapping(String mapping) {
        Map<String, String> fields = new Gson().fromJson(mapping, new TypeToken<Map<String, String>>() {
        }.getType());
        return fields != null ? fields : new HashMap<>();
    }
}
