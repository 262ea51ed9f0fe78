package com.solrafen.snappii.database.orm;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * The queue of queries made offline (pending_queries.db), in the order they were made. Each
 * getHelper opens it; close it after use.
 */
public class PendingQueryHelper extends OrmHelper<PendingQueryRecord> {

    private PendingQueryHelper(Context context) {
        super(context, "pending_queries.db", PendingQueryRecord.class);
    }

    public static PendingQueryHelper getHelper(Context context) {
        // A new helper on each call, not shared, so each caller closes its own.
        return new PendingQueryHelper(context);
    }

    public void add(PendingQueryRecord record) throws SQLException {
        dao().create(record);
    }

    /**
     * The queries not sent yet, oldest first. A query stored by an older build that no longer
     * reads fails the whole read (an SQLException caused by an InvalidClassException).
     */
    public List<PendingQueryRecord> getUnfinished() throws SQLException {
        // Finished records stay in the table but are not returned.
        return dao().queryBuilder().orderBy("id", true).where().eq("finished", new SelectArg(false)).query();
    }

    public void deleteUnfinished() throws SQLException {
        DeleteBuilder<PendingQueryRecord, Integer> delete = dao().deleteBuilder();
        // Only unfinished records are deleted; finished ones remain.
        delete.where().eq("finished", new SelectArg(false));
        delete.delete();
    }

    public void update(PendingQueryRecord record) throws SQLException {
        dao().update(record);
    }
}
