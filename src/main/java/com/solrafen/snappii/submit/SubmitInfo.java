package com.solrafen.snappii.submit;

import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;

import java.io.Serializable;

/**
 * What the server is told about a submission besides its values: the form, the report format
 * the user chose, and an id that makes a resent submission recognisable.
 */
public class SubmitInfo implements Serializable {
    /**
     * Changing it makes serialized instances of this class unreadable.
     */
    private static final long serialVersionUID = 1L;

    public final String formId;
    public final FormSubmitTaskRecord.UserChosenReportType reportType;
    /**
     * Sent with every send of the submission, so it has to stay the same across retries.
     */
    public final String requestId;

    public SubmitInfo(String formId, FormSubmitTaskRecord.UserChosenReportType reportType, String requestId) {
        this.formId = formId;
        this.reportType = reportType;
        this.requestId = requestId;
    }
}
