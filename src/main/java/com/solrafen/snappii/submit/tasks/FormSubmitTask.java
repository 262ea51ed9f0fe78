/*
 * Base for one action of a submission. run calls perform and stores what it returns, turning every
 * Exception into a failed result, so callers read getResult or isSuccessfullyFinished after run
 * instead of catching. The result stays null until run has been called.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;

import timber.log.Timber;

/**
 * One action of a submission; run() carries it out and keeps its result.
 */
public abstract class FormSubmitTask implements Runnable {

    private final FormAction action;
    protected final SubmitFormData data;
    /**
     * Null before run, so isSuccessfullyFinished is false for a task that never ran.
     */
    private ActionResult result;

    FormSubmitTask(FormAction action, SubmitFormData data) {
        this.action = action;
        this.data = data;
    }

    /**
     * The action's work; its errors become the task's failed result.
     */
    protected abstract ActionResult perform() throws Exception;

    @Override
    public void run() {
        // The catch order matters. NetworkException and SnappiiApiException get their own result
        // types, and any other Exception is logged and then wrapped.
        try {
            result = perform();
        } catch (NetworkException e) {
            result = NetworkErrorActionResult.from(e);
        } catch (SnappiiApiException e) {
            result = new ServerApiErrorActionResult(e);
        } catch (Exception e) {
            Timber.e(e, "Action %s", action.getActionType());
            // Any other error becomes a server API error carrying the exception's message, with
            // both numeric codes set to 0.
            result = new ServerApiErrorActionResult(new SnappiiApiException(e.getMessage(), 0, 0));
        }
    }

    public ActionResult getResult() {
        return result;
    }

    /**
     * True only when run has finished and the result reports success.
     */
    public boolean isSuccessfullyFinished() {
        return result != null && result.isSuccess();
    }

    /**
     * True for an action that can be done without a network.
     */
    public boolean canRunOffline() {
        return false;
    }

    public FormAction getAction() {
        return action;
    }
}
