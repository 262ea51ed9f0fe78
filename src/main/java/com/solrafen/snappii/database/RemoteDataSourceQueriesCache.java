/*
 * Keeps select responses in an LRU cache keyed by query, and mirrors the keys in a synchronized
 * set so entries can be dropped by data source id. put adds the key to both. An eviction for space
 * removes the key from the set through entryRemoved, while remove and clear act on both
 * structures.
 */
package com.solrafen.snappii.database;

import androidx.collection.LruCache;

import com.solrafen.snappii.database.query.SelectDataQuery;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RemoteDataSourceQueriesCache<T> {

    /**
     * sizeOf is not overridden, so each entry counts as 1 and the limit is 1048576 entries.
     */
    private final LruCache<SelectDataQuery, T> responseCache = new LruCache<SelectDataQuery, T>(1024 * 1024) {

        @Override
        protected void entryRemoved(boolean evicted, SelectDataQuery key, T oldValue, T newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

            // evicted is true only when an entry was pushed out for space; explicit removes and
            // clear update the set themselves.
            if (evicted && newValue == null)
                cachedQueries.remove(key);
        }
    };
    private Set<SelectDataQuery> cachedQueries = Collections.synchronizedSet(new HashSet<SelectDataQuery>());

    public void put(SelectDataQuery key, T value) {

        // One new object serves as the key in both the cache and the set.
        SelectDataQuery copy = new SelectDataQuery(key);

        responseCache.put(copy, value);
        cachedQueries.add(copy);
    }

    public T get(SelectDataQuery query) {
        return responseCache.get(query);
    }

    public void remove(SelectDataQuery query) {
        responseCache.remove(query);
        cachedQueries.remove(query);
    }

    public void removeByDataSourceId(final int dataSourceId) {
        // A synchronizedSet is iterated holding its lock, so a concurrent put or remove waits.
        synchronized (cachedQueries) {
            Iterator<SelectDataQuery> iterator = cachedQueries.iterator();
            while (iterator.hasNext()) {
                SelectDataQuery query = iterator.next();
                if (query.getDataSourceId() == dataSourceId) {
                    responseCache.remove(query);
                    iterator.remove();
                }
            }
        }
    }

    public void clear() {
        responseCache.evictAll();
        cachedQueries.clear();
    }
}
