package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

public class SimpleSubmitterFactory implements SubmitterFactory {

    @Override
    public Submitter getSubmitter(Context context, UniversalForm form, SFormValue formValue, List<FormAction> actions,
                                  FormSubmitTaskRecord.UserChosenReportType reportType, boolean isOnline) {
        if (!actions.isEmpty() && actions.get(0) instanceof AdvancedControlAction) {
            return new DataSourceSubmitter(form, formValue, (AdvancedControlAction) actions.get(0));
        }
        return new Submitter() {
            @Override
            public void submit() {
                getSubmissionListener().onSubmissionStarted();
                getSubmissionListener().onSubmissionError(new UnsupportedOperationException("Submitting is not joined yet"));
            }

            @Override
            public void destroy() {
            }
        };
    }
}
