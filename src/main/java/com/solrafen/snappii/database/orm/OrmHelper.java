/*
 * Opens a named SQLite database through ORMLite, makes its single record table when the file is
 * first created, and hands out one cached DAO for that table until close drops it.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * A database file on the device holding one table of records.
 */
abstract class OrmHelper<T> extends OrmLiteSqliteOpenHelper {

    private final Class<T> recordClass;
    private Dao<T, Integer> dao;

    OrmHelper(Context context, String databaseName, Class<T> recordClass) {
        super(context, databaseName, null, 1);
        this.recordClass = recordClass;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, recordClass);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a table that cannot be made stops the opening
            // as an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized with close, so the DAO is built once and never handed out while it is being
     * dropped.
     */
    synchronized Dao<T, Integer> dao() throws SQLException {
        if (dao == null) {
            dao = getDao(recordClass);
        }
        return dao;
    }

    @Override
    public synchronized void close() {
        if (dao != null) {
            // Unregistering drops DaoManager's cached DAO for this connection, so the next dao()
            // builds a fresh one.
            DaoManager.unregisterDao(getConnectionSource(), dao);
            dao = null;
        }
        super.close();
    }
}
