/*
 * Turns a submission into tasks. Prepare tasks come first: one upload task, but only when a value
 * holds a file on the device. Then each action gets one submit task, chosen by its action type and
 * kept in the action order.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.SubmitInfo;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the tasks of a submission: the files to send first, then one task an action.
 */
public class SubmitTasksFactory {

    public static List<PrepareTask> createPrepareTasks(SFormValue formValue, List<FormAction> actions, SubmitInfo submitInfo, boolean isOnline) {
        List<PrepareTask> tasks = new ArrayList<>();
        // A form with no local files gets no prepare task, so the list may be empty.
        if (UploadFilesTask.hasLocalFiles(formValue)) {
            tasks.add(new UploadFilesTask(formValue));
        }
        return tasks;
    }

    public static List<FormSubmitTask> createSubmitTasks(SubmitFormData data) {
        List<FormSubmitTask> tasks = new ArrayList<>();
        for (FormAction action : data.getActions()) {
            // String.valueOf turns a null action type into "null", which reaches the default
            // branch instead of throwing.
            switch (String.valueOf(action.getActionType())) {
                case "submitByDatasource":
                    tasks.add(new DatasourceTask(action, data));
                    break;
                case "submitLogin":
                case "submitSignUp":
                    tasks.add(new LoginSignupTask(action, data));
                    break;
                case "submitPayment":
                    tasks.add(new PaymentTask(action, data));
                    break;
                default:
                    // Every type not listed above, "serverRequest" included, sends the form to the
                    // server.
                    tasks.add(new SendFormTask(action, data));
                    break;
            }
        }
        return tasks;
    }
}
