/*
 * Picks how a form is submitted. getSubmitter returns a DataSourceSubmitter when the first action
 * is an AdvancedControlAction. Otherwise an inner submitter runs SubmissionQueue.submit on an io
 * thread. On the main thread it hands the results to the report handler when sharing is on, then
 * to FormSubmitResultsHandler, whose listener ends the submission. report() fills the Report that
 * the report handler receives.
 */
package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.handlers.VisibleReportHandler;
import com.solrafen.snappii.ui.activities.FormSubmitResultsHandler;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Makes submitters that send the form through the submission queue off the main thread, then
 * show the results and hand the reports to the user.
 */
public class SimpleSubmitterFactory implements SubmitterFactory {

    @Override
    public Submitter getSubmitter(Context context, UniversalForm form, SFormValue formValue, List<FormAction> actions,
                                  FormSubmitTaskRecord.UserChosenReportType reportType, boolean isOnline) {
        // Only the first action is checked: when it is an AdvancedControlAction, the remaining
        // actions are not used.
        if (!actions.isEmpty() && actions.get(0) instanceof AdvancedControlAction) {
            return new DataSourceSubmitter(form, formValue, (AdvancedControlAction) actions.get(0));
        }
        return new Submitter() {
            private Disposable sending;

            @Override
            public void submit() {
                getSubmissionListener().onSubmissionStarted();
                // Each submit() makes a new SubmitInfo with the form's control id, the chosen
                // report type and an id from Utils.guid().
                SubmitFormData data = new SubmitFormData(formValue.clone(formValue.getControlId()), actions,
                        new SubmitInfo(form.getControlId(), reportType, Utils.guid()));
                // Errors from the queue call reach onSubmissionError on the main thread; a success
                // goes on to handle().
                sending = Single.fromCallable(() -> SubmissionQueue.submit(context, data, isOnline).getResults())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handle, error -> getSubmissionListener().onSubmissionError(error));
            }

            private void handle(List<ActionResult> results) {
                // Reports are handed over before the results are handled, and only when the form
                // enables report sharing.
                if (form.isEnableFormReportSharing()) {
                    new VisibleReportHandler(context, report(form, formValue)).handleResults(results);
                }
                FormSubmitResultsHandler handler = new FormSubmitResultsHandler(context, form.isShowMessages(), null, isOnline);
                // The submission counts as finished or failed only when this handler calls back.
                handler.setHandleListener(new FormSubmitResultsHandler.HandleListener() {
                    @Override
                    public void onError(Exception e) {
                        getSubmissionListener().onSubmissionError(e);
                    }

                    @Override
                    public void onHandled() {
                        getSubmissionListener().onSubmissionFinished();
                    }
                });
                handler.handle(results);
            }

            @Override
            public void destroy() {
                // Null until submit() runs; disposing stops the listener from being called
                // afterwards.
                if (sending != null) {
                    sending.dispose();
                }
            }
        };
    }

    static Report report(UniversalForm form, SFormValue formValue) {
        Report report = new Report();
        report.sharingMode = form.getFormReportSharingMode();
        report.formName = form.getTitle();
        report.reportDialogTitle = Utils.getLocalString("reportDialogTitle", "Report");
        // The choice input is looked up only when the form names one.
        Control choice = form.getBooleanInputForChoiceId() == null ? null : form.getControlByControlId(form.getBooleanInputForChoiceId());
        SValue choiceValue = choice == null ? null : formValue.getValueByControlId(choice.getControlId());
        // True only when the choice control is a BooleanInput whose value text equals its yes
        // value. With a yes value of "Yes", the text "Yes" gives true and "No" gives false.
        report.isInputSelected = choice instanceof BooleanInput && choiceValue != null
                && ((BooleanInput) choice).getYesValue().equals(choiceValue.getTextValue());
        return report;
    }
}
