package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.submit.actionResult.ActionResult;

/**
 * Work done before a submission's actions (sending its files); its error stops the submission.
 */
public abstract class PrepareTask implements Runnable {

    /**
     * Null when the task succeeded.
     */
    public abstract ActionResult getErrorActionResult();
}
