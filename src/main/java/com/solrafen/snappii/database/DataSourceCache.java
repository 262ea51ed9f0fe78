package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceSelectResult;

/**
 * The server's answers to selects of remote data sources, by query.
 */
class DataSourceCache extends RemoteDataSourceQueriesCache<DataSourceSelectResult> {
}
