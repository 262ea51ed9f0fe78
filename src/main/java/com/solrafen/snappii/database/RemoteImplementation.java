/*
 * Runs data source reads and writes against the server through the shared requestor and keeps two
 * local layers in step: a cache of select responses and a local implementation holding rows. Every
 * add, remove and update clears the data source's cached responses whether or not the server
 * succeeded, then copies the change into the local implementation only on success. select serves a
 * cached response when the query allows it. Otherwise it fetches the data and caches a successful
 * result; for a non-aggregate query it also writes the rows to the shadow copy and records the
 * total row count.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import timber.log.Timber;

class RemoteImplementation implements Implementation {

    private final DataSourceCache cache;
	private final DataSourceRowCountStorage totalRowsStorage;
	/**
	 * Taken once from the shared instance at construction.
	 */
	private NewSnappiiRequestor requestor;
    /**
     * Receives the local copy of each successful write and the shadow rows from selects.
     */
    private LocalImplementation cachedImplementation;

	RemoteImplementation(LocalImplementation cachedImplementation, DataSourceCache cache, DataSourceRowCountStorage totalRowsStorage) {
        this.cache = cache;
		this.totalRowsStorage = totalRowsStorage;
		this.requestor = NewSnappiiRequestor.getSharedInstance();
        this.cachedImplementation = cachedImplementation;
    }

	@Override
	public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws IOException {
		return add(AddDataQuery.create(dataSourceId, values));
	}

	@Override
	public DataSourceAddResult add(AddDataQuery query) throws IOException {
		DataSourceAddResult result = null;
		try {
			result = requestor.dataSourceAdd(query);
            // Invalidated before the success check, so even a rejected add drops the data source's
            // cached responses.
            cache.removeByDataSourceId(query.getDataSourceId());
			String snappiiPrimaryKey = result.getSnappiiPrimaryKey();
            // The local row is stored under the server-assigned key, not a locally made one, and
            // only when the server stored it.
            if (result.isSuccess()) {
                cachedImplementation.updateOrCreateLocal(query.getDataSourceId(), snappiiPrimaryKey, query.getValues());
            }
		} catch (SQLException | SnappiiClientException e) {
			Timber.e(e);
			throw new IOException(e);
		}

		return result;
	}

	@Override
	public DataSourceRemoveResult remove(final int dataSourceId, String primaryKeyFieldValue) throws IOException {
		RemoveDataQuery query = RemoveDataQuery.create(dataSourceId, primaryKeyFieldValue);

		try {
			DataSourceRemoveResult results = requestor.dataSourceRemove(query);
			// After a successful server remove the row is removed locally by its key; on failure
			// only the cache is cleared.
			cache.removeByDataSourceId(dataSourceId);
			if (results.isSuccess()) {
				cachedImplementation.remove(dataSourceId, primaryKeyFieldValue);
			}
			return results;
		} catch (IllegalArgumentException | SnappiiClientException e) {
			throw new IOException(e);
		}
	}

	@Override
	public DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException {
		try {
			DataSourceRemoveResult results = requestor.dataSourceRemove(query);
            cache.removeByDataSourceId(query.getDataSourceId());
			if (results.isSuccess()) {
				cachedImplementation.remove(query);
			}
			return results;
		} catch (IllegalArgumentException | SnappiiClientException e) {
			throw new IOException(e);
		}
	}

	@Override
	public DataSourceRemoveResult removeAll(final int dataSourceId, String foreignKey, String parentKey) throws IOException {
		RemoveDataQuery query = RemoveDataQuery.createForChildren(dataSourceId, foreignKey, parentKey);

		try {
			DataSourceRemoveResult results = requestor.dataSourceRemove(query);
			cache.removeByDataSourceId(dataSourceId);
			if (results.isSuccess()) {
				cachedImplementation.removeAll(dataSourceId, foreignKey, parentKey);
			}
			return results;
		} catch (IllegalArgumentException | SnappiiClientException e) {
			throw new IOException(e);
		}
	}

    private void putToShadowCopy(DataSourceSelectResult data) throws IOException {
        cachedImplementation.putToShadowCopy(data);
    }

    @Override
	public DataSourceSelectResult select(SelectDataQuery query) throws IOException {

        // A cache hit is returned as is, skipping the shadow copy and row count updates.
        DataSourceSelectResult result = query.isAllowSelectFromCache() ? cache.get(query) : null;

        if (result == null) {
            try {
                result = requestor.dataSourceSelect(query);
                // A failed result is returned without being cached, so the next identical select
                // goes to the server again.
                if (result.isSuccess()) {
                    cache.put(query, result);
                    // Aggregate results are cached but are neither written as rows nor used as the
                    // total count.
                    if (query.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {

                        // Save result to shadow copy
                        putToShadowCopy(result);

						//update size
						totalRowsStorage.datasourceTotalCount().put(query.getDataSourceId(), result.getTotal());
                    }
                }
            } catch (IllegalArgumentException | SnappiiClientException e) {
                Timber.e(e);
                throw new IOException(e);
            }
        }
        return result;
    }

	@Override
	public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> values) throws IOException {
		return update(UpdateDataQuery.create(dataSourceId, primaryKey, values));
	}

	@Override
	public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException {
	    try {
            DataSourceUpdateResult result = requestor.dataSourceUpdate(query);
            cache.removeByDataSourceId(query.getDataSourceId());
            if (result.isSuccess()) {
                cachedImplementation.update(query);
            }
            return result;
        } catch (IOException | SnappiiClientException e) {
            Timber.e(e, "on update shadow");
            throw new IOException(e);
        }
	}

	@Override
	public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> requests) throws IOException {
		// Packed requests go straight to the server; no cache entry is cleared and nothing is
		// copied locally here.
		return requestor.dataSourcePackedRequest(requests, null);
	}

	/**
	 * Drops all cached select responses; rows in the local implementation stay.
	 */
	public void clearCache() {
		cache.clear();
	}
}
