/*
 * Builds a SubmitFormCommand from the app config, the submission's SubmitInfo, the current user
 * and device, and the form values as JSON. It sends the command through the shared requestor and
 * returns the server's response type, text and reports as the task result. toMap turns nested
 * forms and table rows into nested maps and lists before serialization.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.SubmitFormCommand;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.SubmitInfo;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.TaskActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the form's values to the server ("serverRequest"); the server answers with what to show.
 */
class SendFormTask extends FormSubmitTask {

    SendFormTask(FormAction action, SubmitFormData data) {
        super(action, data);
    }

    @Override
    protected ActionResult perform() throws Exception {
        Config config = SnappiiApplication.getConfig();
        SubmitInfo info = data.getSubmitInfo();
        SnappiiApplication app = SnappiiApplication.getInstance();
        // The request id from SubmitInfo goes with each send, so a queued submission that is sent
        // again carries the same id.
        SubmitFormCommand command = new SubmitFormCommand.Builder(app.getProcessorUrl())
                .setAppDbId(config.getAppDbId())
                .setAppId(config.getAppId())
                .setFormId(info.formId)
                .setUserId(app.getUserInfo().getID())
                .setUserReportType(info.reportType)
                .setData(new Gson().toJson(toMap(data.getFormValue())))
                .setSubscriber(PurchaseHelper.isSubscriptionPurchased())
                .setAppVersion(Long.parseLong(app.getString(R.string.appVersion)))
                .setAppState(String.valueOf(config.getAppState()))
                .setProduction("2".equals(config.getAppState()))
                .setRequestId(info.requestId)
                .setDeviceId(Utils.getDeviceId())
                .buildCommand();
        SubmitFormResponse response = NewSnappiiRequestor.getSharedInstance().execute(command);
        // Whatever the server says to show is passed on unchanged, including a null report list,
        // which TaskActionResult turns into an empty one.
        return new TaskActionResult(getAction().getActionType(), response.getResponseType(), response.getResult(), response.getReports());
    }

    /**
     * The values by control id; a table's rows are lists of such maps. Empty values are left out.
     */
    static Map<String, Object> toMap(SFormValue formValue) {
        // LinkedHashMap keeps the form's value order in the JSON.
        Map<String, Object> values = new LinkedHashMap<>();
        for (SValue value : formValue.getValues()) {
            // Tables are checked before nested forms, and each row becomes its own map. For
            // example, a table "t" with one row holding "b"="y" gives "t": [{"b": "y"}].
            if (value instanceof STableValueBase) {
                List<Object> rows = new ArrayList<>();
                for (SFormValue row : ((STableValueBase) value).getRows()) {
                    rows.add(toMap(row));
                }
                values.put(value.getControlId(), rows);
            } else if (value instanceof SFormValue) {
                // A nested form becomes a nested map under its own control id, even when all of
                // its values are empty.
                values.put(value.getControlId(), toMap((SFormValue) value));
            } else if (!value.isEmpty()) {
                values.put(value.getControlId(), value.getTextValue());
            }
        }
        return values;
    }
}
