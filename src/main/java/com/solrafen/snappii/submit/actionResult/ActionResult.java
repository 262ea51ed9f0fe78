package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * What one action of a submission gave: whether it succeeded, its text, how the text is shown
 * ("html", "message", "url" or "status"), and the reports it made.
 */
public abstract class ActionResult {
    private final boolean success;

    public ActionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Null unless a subclass has text to show.
     */
    public String getResult() {
        return null;
    }

    /**
     * False when trying the action again can't help.
     */
    public boolean isRecoverableAfterError() {
        return true;
    }

    /**
     * True when the actions after this failed one are not to be tried.
     */
    public boolean failNextOnError() {
        // Default false: a failure here doesn't stop the later actions.
        return false;
    }

    public boolean hasReports() {
        return !getReports().isEmpty();
    }

    public List<SharedReport> getReports() {
        // A new empty list on each call, so adding to it is lost; subclasses with reports override
        // this.
        return new ArrayList<>();
    }

    public String getResponseType() {
        return null;
    }

    public String getActionType() {
        return null;
    }
}
