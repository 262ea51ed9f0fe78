package com.solrafen.snappii.database.orm;

/**
 * A form submission that is kept until it is sent.
 */
public class FormSubmitTaskRecord {

    /**
     * The report format the user chose; the server takes the ordinal (1 Excel, 2 PDF, 3 both).
     */
    public enum UserChosenReportType {
        DEFAULT, EXCEL, PDF, BOTH;

        public static UserChosenReportType fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : DEFAULT;
        }
    }
}
