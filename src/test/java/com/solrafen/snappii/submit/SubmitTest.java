/*
 * Submits forms from the "Requests" tab against the server stub and checks how each kind of server
 * answer reaches the user: a toast, a message dialog, a web item, a report chooser or a format
 * picker. Helpers open a form by clicking its control, type "hello" into its text control, and
 * submit it. back leaves the form before the next one is opened, pressing the negative button of
 * any dialog that appears. Other tests turn the network off to queue a submission, log out a
 * disabled user, and feed a report that cannot be loaded straight to VisibleReportHandler.
 */
package com.solrafen.snappii.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.submit.actionResult.TaskActionResult;
import com.solrafen.snappii.submit.handlers.VisibleReportHandler;
import com.solrafen.snappii.ui.activities.BaseSplashScreen;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.ui.view.form.FormView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import serverstub.AppHost;
import serverstub.AppServer;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

    @Rule
    public final RunningApp app = new RunningApp("Requests");
    private Activity screen;
    private AppServer server;

    @Before
    public void openRequests() {
        screen = app.screen();
        server = app.server();
    }

    /**
     * The text control's id is the form id plus "-text", for example "feedback-text", which is the
     * key the server later sees in the submitted JSON.
     */
    private FormView open(String formId) {
        ((View) AppHost.findControlView(screen, formId)).performClick();
        AppHost.settle(screen);
        ((TextView) AppHost.findControlView(screen, formId + "-text")).setText("hello");
        return AppHost.tabForm(screen);
    }

    private void submit(String formId) {
        open(formId).formSubmit();
        AppHost.settle(screen);
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * When back raises a dialog, its negative button is pressed. The isShowing check ignores a
     * dialog left over from an earlier step that is already closed.
     */
    private void back() {
        screen.onBackPressed();
        AppHost.settle(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.settle(screen);
    }

    @Test
    public void onlineSubmissionsReachTheServerAndShowItsAnswer() {
        submit("feedback");
        Map<String, String> sent = server.submissions.getSubmitted().get(0);
        assertEquals("feedback", sent.get("formId"));
        // The data field is the form value as JSON, mapping each control id to its typed text.
        assertEquals("{\"feedback-text\":\"hello\"}", sent.get("data"));
        // The server's answer to this form is shown as a toast.
        assertEquals("Your form was sent.", ShadowToast.getTextOfLatestToast());

        back();
        submit("question");
        // For "question" the server's answer comes in a dialog, which must be closed before back.
        assertEquals("We will answer within a day.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        back();
        submit("receipt");
        // For "receipt" the answer is shown as a web item control, and by now all three forms have
        // reached the server.
        assertNotNull(AppHost.findControlView(screen, "web-item"));
        assertEquals(3, server.submissions.getSubmitted().size());
    }

    @Test
    public void offlineSubmissionIsKeptAndSentOnceWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, so the app treats the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        submit("feedback");
        // Offline, the submission is not sent, and the user is told why.
        assertTrue(dialogMessage().startsWith("The internet connection is off."));
        assertTrue(server.submissions.getSubmitted().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Calling sendPending twice still yields exactly one submission, so a queued entry is sent
        // once and not resent.
        SubmissionQueue.sendPending(RuntimeEnvironment.getApplication());
        SubmissionQueue.sendPending(RuntimeEnvironment.getApplication());
        assertEquals(1, server.submissions.getSubmitted().size());
    }

    @Test
    public void serverErrorsShowTheirMessageAndADisabledUserIsLoggedOut() {
        submit("archived");
        // A server error is shown with the server's message.
        assertEquals("This form is no longer available.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // Logs in a user so that the disabled-account answer has a user to log out.
        SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(new UserLoginInfo(7, "member"));
        back();
        submit("blocked");
        assertEquals("Your account is disabled.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // After the dialog is closed, the user info is reset to EMPTY_USER and the splash screen
        // is started, as the next started activity of the application shows.
        assertEquals(UserLoginInfo.EMPTY_USER, SnappiiApplication.getInstance().getUserInfo());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseSplashScreen.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void reportsAreDownloadedAndOfferedToAViewer() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        // Registers an activity that views PDFs from content URIs, so that a downloaded report has
        // somewhere to open.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        pdf.addDataScheme("content");
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        submit("invoice");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The report is offered through a chooser whose inner intent is aimed at the registered
        // viewer's package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.viewer", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        back();
        submit("statement");
        assertEquals("Choose format of report", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Checking list index 1 picks the second format; that submission, the second one sent in
        // this test, carries userReportType "2".
        ShadowAlertDialog.getLatestAlertDialog().getListView().setItemChecked(1, true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", server.submissions.getSubmitted().get(1).get("userReportType"));
        // After the format choice, a further dialog lists "View and save" as its first item.
        assertEquals("View and save", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    @Test
    public void aReportThatCannotBeLoadedIsToldToTheUser() {
        SharedReport missing = new SharedReport();
        missing.url = server.getFileUrl("missing.pdf");
        missing.name = "missing.pdf";
        Report report = new Report();
        report.sharingMode = UniversalForm.FormReportSharingMode.ALWAYS;
        // The report result is built by hand, without a submission; its URL names a file the stub
        // does not serve, so loading it fails and a toast says so.
        new VisibleReportHandler(screen, report).handleResults(List.of(new TaskActionResult("submit", "status", "", List.of(missing))));
        AppHost.settle(screen);
        assertEquals("The report could not be loaded", ShadowToast.getTextOfLatestToast());
    }
}
