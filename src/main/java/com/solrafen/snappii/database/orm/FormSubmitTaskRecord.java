package com.solrafen.snappii.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.submit.SubmitFormData;

/**
 * A form submission that is kept until it is sent.
 */
@DatabaseTable(tableName = "form_submissions")
public class FormSubmitTaskRecord {

    /**
     * The report format the user chose; the server takes the ordinal (1 Excel, 2 PDF, 3 both).
     */
    public enum UserChosenReportType {
        /**
         * Order matters: the server takes the ordinal, so reordering these changes what is sent.
         */
        DEFAULT, EXCEL, PDF, BOTH;

        public static UserChosenReportType fromValue(int value) {
            // An out-of-range value, for example -1 or 4, falls back to DEFAULT.
            return value >= 0 && value < values().length ? values()[value] : DEFAULT;
        }
    }

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SubmitFormData data;

    /**
     * ORMLite needs this constructor to build records when reading.
     */
    FormSubmitTaskRecord() {
    }

    public FormSubmitTaskRecord(SubmitFormData data) {
        this.data = data;
    }

    public SubmitFormData getData() {
        return data;
    }
}
