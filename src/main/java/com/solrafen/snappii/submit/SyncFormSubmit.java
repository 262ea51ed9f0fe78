/*
 * Runs one pass of a stored form submission and writes the outcome back onto the SubmitFormData it
 * is given. submit runs the prepare tasks unless they already succeeded, then the submit tasks,
 * and adds every non-null ActionResult to one results list that callers read through getResults.
 * Actions whose tasks did not succeed are stored back as the remaining actions, and the finished
 * flag tells whether another pass is needed. The results list is a field, so repeated calls on one
 * instance keep appending to it.
 */
package com.solrafen.snappii.submit;

import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.submit.actionResult.UploadFilesActionResult;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.submit.tasks.PrepareTask;
import com.solrafen.snappii.submit.tasks.SubmitTasksFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Invoked on Form Submit. Runs the prepare tasks of a submission and then its submit tasks.
 * <p>
 * Offline, only tasks that can run offline are executed; the first one that cannot stops the rest.
 * Prepare tasks are marked as done only when they succeed while online.
 */
public class SyncFormSubmit {
    /**
     * Set only when the first collected result is a server error carrying the
     * calendar-dates-booked code.
     */
    private boolean needDeleteFormSubmit = false;
    private final List<ActionResult> results = new ArrayList<>();

    public void submit(SubmitFormData submitFormData, boolean isOnline) {
        // Computed before any task runs, from the full action list, so a login, sign-up or payment
        // action marks the whole submission as one that is not retried after an error.
        final boolean neverTryAgainIfError = neverTryAgainIfError(submitFormData.getActions());

        // execute prepare tasks if not done
        if (!submitFormData.isSuccessfullyPrepared()) {
            final ActionResult result = executePrepareTasks(submitFormData, isOnline);
            if (result == null) {
                // The prepared flag follows the connection state, so prepare tasks that ran
                // offline without error run again on the next online pass.
                submitFormData.setSuccessfullyPrepared(isOnline);
            } else {
                results.add(result);
                // A failed file upload leaves the submission unfinished and skips the submit tasks
                // entirely, so the upload is retried on a later pass.
                if (result instanceof UploadFilesActionResult) {
                    submitFormData.setFinished(false);
                    return;
                }
                // This return comes before the submit tasks and before the finished flag is
                // written.
                if (neverTryAgainIfError) {
                    return;
                }
            }
        }

        // execute submit tasks
        final List<FormSubmitTask> tasks = executeSubmitTasks(submitFormData, isOnline);
        // This local shadows the field but holds the same list, which may already contain a
        // prepare error.
        final List<ActionResult> results = getResults();
        // The tasks list holds only tasks that did not succeed, so it is empty when every task
        // succeeded; an unrecoverable error anywhere also counts as done. Example: two tasks, one
        // fails with a recoverable error, gives false, so that one action is kept.
        final boolean allTasksDone = tasks.isEmpty() || hasUnrecoverableError(results);

        // keep only the actions of unsuccessful tasks
        final boolean actionsIsEmpty;
        if (!allTasksDone) {
            // Replaces the stored actions, so the next pass runs only the tasks that failed or
            // were never reached.
            submitFormData.setActions(getUnsuccessfulActions(tasks));
            actionsIsEmpty = submitFormData.getActions().isEmpty();
        } else {
            actionsIsEmpty = true;
        }

        if (!results.isEmpty()) {
            final ActionResult firstResult = results.get(0);
            // Only the first result is checked, which is the prepare error when one was recorded.
            if (firstResult instanceof ServerApiErrorActionResult && ((ServerApiErrorActionResult) firstResult).getException().getSnappiiCode() == SnappiiApiErrorCode.CALENDAR_DATES_BOOKED.apiCode) {
                needDeleteFormSubmit = true;
            }
        }

        // Finished when nothing is left to retry or when retrying is not allowed; for example, one
        // failed ordinary action gives false, while a failed payment action gives true.
        submitFormData.setFinished(actionsIsEmpty | neverTryAgainIfError);
    }

    private static boolean neverTryAgainIfError(List<FormAction> formActions) {
        for (FormAction action : formActions) {
            final String actionType = action.getActionType();
            if ("submitLogin".equals(actionType)
                    || "submitSignUp".equals(actionType)
                    || "submitPayment".equals(actionType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if there is a result that is not recoverable after error.
     */
    private boolean hasUnrecoverableError(List<ActionResult> results) {
        // A null entry counts as recoverable; any non-null result that reports itself
        // unrecoverable makes this true.
        return FluentIterable.from(results).anyMatch(result -> !(result == null || result.isRecoverableAfterError()));
    }

    private List<FormAction> getUnsuccessfulActions(List<FormSubmitTask> formSubmitTasks) {
        final List<FormAction> actions = new ArrayList<>();
        if (!formSubmitTasks.isEmpty()) {
            for (FormSubmitTask task : formSubmitTasks) {
                actions.add(task.getAction());
            }
        }
        return actions;
    }

    /**
     * @return null if prepare tasks executed successfully
     */
    private ActionResult executePrepareTasks(SubmitFormData submitFormData, boolean isOnline) {
        // Runs in list order and stops at the first task that reports an error, so later prepare
        // tasks do not run on that pass.
        final List<PrepareTask> prepareTasks = SubmitTasksFactory.createPrepareTasks(submitFormData.getFormValue(), submitFormData.getActions(), submitFormData.getSubmitInfo(), isOnline);
        for (PrepareTask prepareTask : prepareTasks) {
            prepareTask.run();
            final ActionResult errorActionResult = prepareTask.getErrorActionResult();
            if (errorActionResult != null) {
                return errorActionResult;
            }
        }

        return null;
    }

    /**
     * @param isOnline - if false call task canRunOffline() method and will execute only allowed ones.
     * @return List<FormSubmitTask> not successfully executed tasks.
     */
    private List<FormSubmitTask> executeSubmitTasks(SubmitFormData submitFormData, boolean isOnline) {
        final List<FormSubmitTask> tasks = SubmitTasksFactory.createSubmitTasks(submitFormData);
        List<FormSubmitTask> successfullyDoneTasks;
        if (!tasks.isEmpty()) {
            successfullyDoneTasks = new ArrayList<>();
            for (FormSubmitTask task : tasks) {
                // Offline, the first task that cannot run offline ends the loop, leaving it and
                // all later tasks in the returned list.
                if (isOnline || task.canRunOffline()) {
                    task.run();
                    final ActionResult result = task.getResult();
                    if (result != null) {
                        results.add(result);
                    }
                    if (task.isSuccessfullyFinished()) {
                        successfullyDoneTasks.add(task);
                    } else if (result != null && result.failNextOnError()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Removing the succeeded tasks turns the factory list into the list of tasks still to
            // do.
            tasks.removeAll(successfullyDoneTasks);
        }
        return tasks;
    }

    public List<ActionResult> getResults() {
        return results;
    }

    public boolean isNeedDeleteFormSubmit() {
        return needDeleteFormSubmit;
    }
}
