/*
 * Holds one submission in a form that can be serialized with its record: the form values, the
 * actions to run, the submit info, and two flags set while it is sent. SubmissionQueue deletes the
 * stored record once the finished flag is true.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;
import java.util.List;

/**
 * One submission of a form, as it is kept until all its actions are done.
 */
public class SubmitFormData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SFormValue formValue;
    private final SubmitInfo submitInfo;
    /**
     * Not final because setActions may swap the list after construction.
     */
    private List<FormAction> actions;
    /**
     * False until some caller sets it, so a new submission counts as not prepared.
     */
    private boolean successfullyPrepared;
    /**
     * Read by SubmissionQueue.send, where true removes the stored record.
     */
    private boolean finished;

    public SubmitFormData(SFormValue formValue, List<FormAction> actions, SubmitInfo submitInfo) {
        this.formValue = formValue;
        this.actions = actions;
        this.submitInfo = submitInfo;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public SubmitInfo getSubmitInfo() {
        return submitInfo;
    }

    public List<FormAction> getActions() {
        return actions;
    }

    public void setActions(List<FormAction> actions) {
        this.actions = actions;
    }

    public boolean isSuccessfullyPrepared() {
        return successfullyPrepared;
    }

    public void setSuccessfullyPrepared(boolean successfullyPrepared) {
        this.successfullyPrepared = successfullyPrepared;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
