/*
 * Holds the answer of an action that ran without throwing: its action type, how the text is shown,
 * the text and any reports.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an action that was carried out.
 */
public class TaskActionResult extends ActionResult {
    private final String actionType;
    private final String responseType;
    private final String result;
    private final List<SharedReport> reports;

    public TaskActionResult(String actionType, String responseType, String result, List<SharedReport> reports) {
        // Always marks success. Failures are given as other ActionResult types by
        // FormSubmitTask.run.
        super(true);
        this.actionType = actionType;
        this.responseType = responseType;
        this.result = result;
        // A null list becomes an empty one, so getReports and hasReports never see null. For
        // example, DatasourceTask passes null and gets hasReports() false.
        this.reports = reports != null ? reports : new ArrayList<>();
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public List<SharedReport> getReports() {
        return reports;
    }

    @Override
    public String getResponseType() {
        return responseType;
    }

    @Override
    public String getActionType() {
        return actionType;
    }
}
