package com.solrafen.snappii.submit.handlers;

import com.solrafen.snappii.submit.actionResult.ActionResult;

import java.util.List;

/**
 * Hands the reports of a submission's results to the user.
 */
public interface SharedReportHandler {

    /**
     * Gets all results of one submission; some may have no reports.
     */
    void handleResults(List<ActionResult> results);
}
