/*
 * Submits a form straight to a data source. submit() gathers a row from the form's inputs on the
 * calling thread. It then adds or updates that row on an io thread and reports start, finish or
 * error to the submission listener on the main thread. destroy() disposes the pending work so no
 * callback follows.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a form to a data source (an AdvancedControlAction): a new row of the form's inputs'
 * values, each under its input's field, or those values given to the row the form was opened
 * with.
 */
public class DataSourceSubmitter extends Submitter {
    private final UniversalForm form;
    private final SFormValue formValue;
    private final AdvancedControlAction action;
    private Disposable disposable;

    public DataSourceSubmitter(UniversalForm form, SFormValue formValue, AdvancedControlAction action) {
        this.form = form;
        this.formValue = formValue;
        this.action = action;
    }

    @Override
    public void submit() {
        getSubmissionListener().onSubmissionStarted();
        // Insertion order follows the pages and controls; when two inputs are bound to the same
        // field, the later one's value is kept.
        Map<String, String> row = new LinkedHashMap<>();
        for (SnappiiPage page : form.getPages()) {
            for (Control control : page.getControls()) {
                SValue value = formValue.getValueByControlId(control.getControlId());
                // Only inputs bound to a field and holding a value go into the row; all other
                // controls are skipped.
                if (control instanceof FormInput && ((FormInput) control).getFieldId() != null && value != null) {
                    row.put(((FormInput) control).getFieldId().getId(), value.getTextValue());
                }
            }
        }
        disposable = Completable.fromAction(() -> {
            DataSourceManager manager = DataSourceManager.getInstance();
            // An add writes a new row. Otherwise the row the form was opened with is updated
            // through its primary key, which needs getDatasourceItem() to be set.
            DataSourceOperationResult result = action.isAdd() ? manager.add(AddDataQuery.create(action.getDataSourceId(), row))
                    : manager.update(UpdateDataQuery.create(action.getDataSourceId(), formValue.getDatasourceItem().getPrimaryKey(), row));
            // A failed result becomes an IOException so it reaches onSubmissionError.
            if (!result.isSuccess()) {
                throw new IOException("The row was not written");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubmissionListener()::onSubmissionFinished, getSubmissionListener()::onSubmissionError);
    }

    @Override
    public void destroy() {
        // Null when submit() was never called.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
