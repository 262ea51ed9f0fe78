/*
 * Tests SyncFormSubmit and SubmissionQueue on their own, with no screen, against a server stub
 * whose URL the app is pointed at before its config is loaded. A submission is built from a form
 * value, a list of actions parsed from JSON, and submit info. Submitting offline runs only the
 * actions that need no server. A later online submit runs the remaining server request and removes
 * the actions that succeeded. Errors are read from the results or from the submission's flags, and
 * the queue's stored rows are counted through FormSubmitTaskHelper.
 */
package com.solrafen.snappii.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SyncFormSubmitTest {

    private AppServer server;

    @Before
    public void loadApp() throws Exception {
        // The app must point at the server before loadConfig, so the config is read from this
        // stub.
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
        SnappiiApplication.getInstance().loadConfig();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each JSON string is parsed by Gson into one FormAction, and the order of the arguments is
     * kept.
     */
    private static List<FormAction> actions(String... json) {
        List<FormAction> actions = new ArrayList<>();
        for (String action : json) {
            actions.add(new Gson().fromJson(action, FormAction.class));
        }
        return actions;
    }

    private static SubmitFormData data(String formId, List<FormAction> actions) {
        return new SubmitFormData(new SFormValue(formId), actions, new SubmitInfo(formId, FormSubmitTaskRecord.UserChosenReportType.DEFAULT, "r1"));
    }

    private static int queued() throws SQLException {
        FormSubmitTaskHelper queue = new FormSubmitTaskHelper(RuntimeEnvironment.getApplication());
        // The helper is closed in finally even when getAll throws.
        try {
            return queue.getAll().size();
        } finally {
            queue.close();
        }
    }

    @Test
    public void offlineOnlyTheOfflineActionsRunAndAnUnreachableServerKeepsTheRest() {
        SubmitFormData data = data("feedback", actions("{\"actionType\":\"submitByDatasource\",\"dataSourceId\":1}", "{\"actionType\":\"serverRequest\"}"));
        SyncFormSubmit sync = new SyncFormSubmit();
        // With false (offline), only the data source action runs; the server request stays in the
        // list, and nothing reaches the server.
        sync.submit(data, false);

        assertFalse(data.isFinished());
        assertEquals(1, data.getActions().size());
        assertEquals("serverRequest", data.getActions().get(0).getActionType());
        assertTrue(server.submissions.getSubmitted().isEmpty());

        // With the app pointed at another address, the online attempt fails with a network error
        // result, and the submission stays unfinished.
        AppHost.pointAppAt("http://localhost:9/api");
        SyncFormSubmit unreachable = new SyncFormSubmit();
        unreachable.submit(data, true);
        assertFalse(data.isFinished());
        assertTrue(unreachable.getResults().get(0) instanceof NetworkErrorActionResult);

        AppHost.pointAppAt(server.getUrl());
        // Back on the stub, the remaining action is sent once, and the submission is finished.
        new SyncFormSubmit().submit(data, true);
        assertTrue(data.isFinished());
        assertEquals(1, server.submissions.getSubmitted().size());
    }

    @Test
    public void prepareErrorsAreReported() {
        SubmitFormData withFile = data("feedback", actions("{\"actionType\":\"serverRequest\"}"));
        SFileValue photo = new SFileValue("photo");
        // A file control whose path does not exist makes preparation fail before anything is sent,
        // and the failure comes back as a server API error result.
        photo.setPath("/no/such/file.jpg");
        withFile.getFormValue().addControlValue(photo);
        SyncFormSubmit prepared = new SyncFormSubmit();
        prepared.submit(withFile, true);
        assertFalse(withFile.isSuccessfullyPrepared());
        assertTrue(prepared.getResults().get(0) instanceof ServerApiErrorActionResult);
    }

    @Test
    public void aFormGoneFromTheServerOrBookedDatesTakeTheSubmissionOutOfTheQueue() throws Exception {
        // A submission for a form the server reports as gone is not left in the queue.
        SubmissionQueue.submit(RuntimeEnvironment.getApplication(), data("archived", actions("{\"actionType\":\"serverRequest\"}")), true);
        assertEquals(0, queued());

        // The stub answers the next submission with error code 42 and a booking message. The
        // result asks for the queued submit to be deleted, so the queue ends up empty even though
        // the data is not finished.
        server.submissions.failNextWith(42, "Dates are booked");
        SubmitFormData data = data("feedback", actions("{\"actionType\":\"serverRequest\"}"));
        assertTrue(SubmissionQueue.submit(RuntimeEnvironment.getApplication(), data, true).isNeedDeleteFormSubmit());
        assertFalse(data.isFinished());
        assertEquals(0, queued());
    }
}
