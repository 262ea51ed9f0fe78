/*
 * One table keyed by control id holds one serialized list of values per form. Storing replaces
 * that row, loading adds the list back into a form value, and resetting deletes the row. Load,
 * store and reset all key on control.getControlId(), so a draft comes back only when the same
 * control id is passed each time.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.SerializationUtils;

import java.util.ArrayList;

/**
 * Keeps the draft of each form, its values, in the app's database until it is submitted.
 */
public class FormValueDatabaseInteractor extends SQLiteOpenHelper {

    public FormValueDatabaseInteractor(Context context) {
        super(context, "form_drafts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With form_id as primary key, each form has at most one draft row.
        db.execSQL("CREATE TABLE draft (form_id TEXT PRIMARY KEY, form_values BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Puts the saved draft's values into the form value; false when there is none.
     */
    @SuppressWarnings("unchecked")
    public boolean loadFormInputsFromDatabase(Control control, SFormValue formValue) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT form_values FROM draft WHERE form_id = ?",
                new String[]{control.getControlId()})) {
            // With no row for the id, formValue is left untouched.
            if (!cursor.moveToFirst()) {
                return false;
            }
            // The blob is the ArrayList written by storeFormDataToDatabase, and its values are
            // added to what formValue already holds.
            formValue.addControlValues((ArrayList<SValue>) SerializationUtils.deserialize(cursor.getBlob(0)));
            return true;
        }
    }

    public void storeFormDataToDatabase(SFormValue formValue, Control control) {
        ContentValues row = new ContentValues();
        row.put("form_id", control.getControlId());
        // Copying into an ArrayList makes the stored type match the cast on load; every value in
        // it must be Serializable or serialization throws.
        row.put("form_values", SerializationUtils.serialize(new ArrayList<>(formValue.getValues())));
        // CONFLICT_REPLACE overwrites an earlier draft of the same form instead of failing on the
        // primary key.
        getWritableDatabase().insertWithOnConflict("draft", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void resetSavedData(SFormValue formValue, Control control) {
        // Deletes only by control id, and does nothing when no draft row exists.
        getWritableDatabase().delete("draft", "form_id = ?", new String[]{control.getControlId()});
    }
}
