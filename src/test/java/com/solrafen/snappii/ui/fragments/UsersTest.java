/*
 * Drives the Account tab of a running app against a server stub and follows real user flows. These
 * are sign-up, logout, login, forgotten password, account edit and deletion, a form that needs
 * OAuth access before writing, and preview mode. Helpers open a dialog through its control and
 * return the fragment's view. Other helpers type into fields, tap buttons and let the screen
 * settle. restarted() tells whether the app asked to start its splash screen again. Steps are
 * asynchronous, so each one waits on a condition before its asserts.
 */
package com.solrafen.snappii.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.ui.activities.BaseSplashScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import serverstub.AppHost;
import serverstub.AppServer;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * The rule supplies both the stub server and a screen on the Account tab, and openAccount
     * copies them into fields before each test.
     */
    @Rule
    public final RunningApp app = new RunningApp("Account");
    private AppServer server;
    private Activity screen;

    @Before
    public void openAccount() {
        server = app.server();
        screen = app.screen();
    }

    /**
     * After restarted() reports a new splash start, this launches the app again and reopens the
     * tab, because the old screen no longer shows the new login state.
     */
    private void relaunch() throws Exception {
        screen = AppHost.launch();
        AppHost.openTab(screen, "Account");
    }

    /**
     * Clicking the control commits the dialog fragment asynchronously, so pending transactions are
     * executed before the lookup by tag, which could otherwise return null.
     */
    private View dialog(String buttonId, String tag) {
        ((View) AppHost.findControlView(screen, buttonId)).performClick();
        AppHost.settle(screen);
        screen.getFragmentManager().executePendingTransactions();
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.settle(screen);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks only starts that
     * happened after the previous call.
     */
    private boolean restarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && BaseSplashScreen.class.getName().equals(next.getComponent().getClassName());
    }

    private void signUp() {
        View signup = dialog("signup", "signup");
        type(signup, R.id.txt_signup_name, "Ann");
        type(signup, R.id.txt_signup_email, "ann@example.com");
        type(signup, R.id.txt_signup_password, "secret1");
        tap(signup, R.id.btn_signup_send);
        // The sign-up answer arrives asynchronously, so the test waits until the app no longer
        // holds an anonymous user.
        AppHost.waitUntil(() -> !SnappiiApplication.getInstance().getUserInfo().isAnonymous());
    }

    @Test
    public void signUpLogOutAndLogInAgainReloadTheApp() throws Exception {
        signUp();
        assertEquals("ann@example.com", server.users.getUsers().get(0).email);
        assertEquals("Ann", SnappiiApplication.getInstance().getUserInfo().getName());
        assertTrue(restarted());
        relaunch();
        // After login the screen shows "Members", and after logout it does not (checked further
        // down).
        assertTrue(AppHost.screenTexts(screen).contains("Members"));

        ((View) AppHost.findControlView(screen, "logout")).performClick();
        AppHost.waitUntil(() -> SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        assertTrue(restarted());
        relaunch();
        assertFalse(AppHost.screenTexts(screen).contains("Members"));

        View login = dialog("login", "login");
        // Tapping login with an empty form is rejected on the client with a toast before any
        // request is made.
        tap(login, R.id.btn_login);
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_login_email, "ann@example.com");
        type(login, R.id.txt_login_password, "wrong");
        tap(login, R.id.btn_login);
        // The server's rejection arrives later, so the test waits for its toast text.
        AppHost.waitUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_login_password, "secret1");
        // closed while its login is on its way: the answer is dropped, a new dialog logs in
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this handler instead of crashing, so an answer
        // to the dismissed dialog that fails to deliver shows up in crashes.
        RxJavaPlugins.setErrorHandler(crashes::add);
        login.findViewById(R.id.btn_login).performClick();
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag("login")).dismiss();
        screen.getFragmentManager().executePendingTransactions();
        login = dialog("login", "login");
        type(login, R.id.txt_login_email, "ann@example.com");
        type(login, R.id.txt_login_password, "secret1");
        tap(login, R.id.btn_login);
        AppHost.waitUntil(() -> !SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        // The global handler is reset before the assertion so that a failure here cannot leave it
        // set for other tests.
        RxJavaPlugins.reset();
        assertEquals(List.of(), crashes);
        // The second dialog's login stands: the app now holds user ID 1, and a restart is
        // requested as after the first sign-up.
        assertEquals(1, SnappiiApplication.getInstance().getUserInfo().getID());
        assertTrue(restarted());
    }

    @Test
    public void forgottenPasswordAccountChangesAndDeletionReachTheServer() throws Exception {
        signUp();
        relaunch();
        View login = dialog("login", "login");
        type(login, R.id.txt_login_email, "ann@example.com");
        // The forgotten-password request uses the email typed in the login dialog, with no
        // password given.
        tap(login, R.id.btn_forgot_password);
        AppHost.waitUntil(() -> server.users.isPasswordResetFor("ann@example.com"));
        assertTrue(server.users.isPasswordResetFor("ann@example.com"));

        // When a user is signed in, the same "signup" dialog edits the account, and the old
        // password is sent with the new one.
        View account = dialog("signup", "signup");
        type(account, R.id.txt_signup_name, "Anne");
        type(account, R.id.txt_signup_old_password, "secret1");
        type(account, R.id.txt_signup_password, "secret2");
        tap(account, R.id.btn_signup_send);
        AppHost.waitUntil(() -> "Anne".equals(SnappiiApplication.getInstance().getUserInfo().getName()));
        assertEquals("Anne", server.users.getUsers().get(0).name);
        assertEquals("secret2", server.users.getUsers().get(0).password);

        account = dialog("signup", "signup");
        // Deleting the account removes it from the stub and makes the app's user anonymous again.
        tap(account, R.id.btn_delete_account);
        AppHost.waitUntil(() -> SnappiiApplication.getInstance().getUserInfo().isAnonymous());
        assertTrue(server.users.getUsers().isEmpty());
        assertTrue(SnappiiApplication.getInstance().getUserInfo().isAnonymous());
    }

    @Test
    public void oauthDataSourceIsWrittenOnlyAfterTheUserGaveAccess() throws Exception {
        // The user is set straight on the credentials provider, so this test skips the sign-up
        // round trip.
        SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(new UserLoginInfo(1, "member"));
        ((View) AppHost.findControlView(screen, "notes")).performClick();
        AppHost.settle(screen);
        ((TextView) AppHost.findControlView(screen, "note")).setText("remember milk");
        AppHost.tabForm(screen).formSubmit();
        // Submitting opens a browser through ACTION_VIEW, and no row is written while access has
        // not been given.
        AppHost.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(server.dataSources.rows(6).isEmpty());

        // Fetching the URL from the browser intent plays the user opening the access page. Leaving
        // and returning then lets the app carry on and write the single row.
        new OkHttpClient().newCall(new Request.Builder().url(browser.getData().toString()).build()).execute().close();
        AppHost.leaveAndReturn(screen);
        AppHost.waitUntil(() -> !server.dataSources.rows(6).isEmpty());
        List<?> rows = server.dataSources.rows(6);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).toString().contains("remember milk"));
    }

    @Test
    public void previewLoadsTheBuildersBranchForASignedInUser() throws Exception {
        signUp();
        // commit() writes at once, so the app launched on the next line reads preview as true.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("preview", true).commit();
        screen = AppHost.launch();
        assertTrue(AppHost.screenTexts(screen).contains("The builder's version of the app"));
    }
}
