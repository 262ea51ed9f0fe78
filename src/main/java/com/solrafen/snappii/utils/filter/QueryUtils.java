package com.solrafen.snappii.utils.filter;

import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.SelectDataQuery;

public class QueryUtils {

    /**
     * The query of a table selection's rows for the form with that key.
     */
    public static DataQueryWithWhere createQueryForControl(TableSelectionControl control, String key) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(control.getDataSourceId());
        return query;
    }
}
