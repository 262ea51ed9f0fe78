/*
 * Stores form submissions as records in their own database file and reads them back in the order
 * they were added, so each can be sent, updated and then deleted.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

/**
 * The queue of form submissions not sent yet (form_submissions.db), oldest first.
 */
public class FormSubmitTaskHelper extends OrmHelper<FormSubmitTaskRecord> {

    public FormSubmitTaskHelper(Context context) {
        super(context, "form_submissions.db", FormSubmitTaskRecord.class);
    }

    public void add(FormSubmitTaskRecord record) throws SQLException {
        dao().create(record);
    }

    public List<FormSubmitTaskRecord> getAll() throws SQLException {
        // Ordering by the generated id gives insertion order.
        return dao().queryBuilder().orderBy("id", true).query();
    }

    /**
     * The record must already be stored, since ORMLite matches it by its id.
     */
    public void update(FormSubmitTaskRecord record) throws SQLException {
        dao().update(record);
    }

    public void delete(FormSubmitTaskRecord record) throws SQLException {
        dao().delete(record);
    }
}
