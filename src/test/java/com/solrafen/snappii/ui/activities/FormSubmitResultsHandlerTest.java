/*
 * Checks how FormSubmitResultsHandler deals with a batch of submit results that holds both a
 * successful login and a server error. handle() builds a handler on a set-up activity and records
 * each onError and onHandled call in the shared heard list. It then runs the batch and drains the
 * main looper. okOnLatestDialog presses OK on the newest alert dialog and drains the looper again.
 * The test then uses a sticky LogoutUser subscriber to see when that message is posted.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.LoginSignupActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormSubmitResultsHandlerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    /**
     * A sticky subscriber also receives the latest sticky LogoutUser at registration, so an empty
     * list right after registering shows that nothing was posted, even stickily, before that
     * point.
     */
    public static class Bus {
        final List<Object> posted = new ArrayList<>();

        @Subscribe(sticky = true)
        public void on(BusMessages.LogoutUser event) {
            posted.add(event);
        }
    }

    private void handle(boolean online, ActionResult... results) {
        FormSubmitResultsHandler handler = new FormSubmitResultsHandler(activity, true, null, online);
        handler.setHandleListener(new FormSubmitResultsHandler.HandleListener() {
            @Override
            public void onError(Exception e) {
                heard.add(e);
            }

            @Override
            public void onHandled() {
                heard.add("handled");
            }
        });
        handler.handle(Arrays.asList(results));
        // Posted work runs only when the looper is drained, so the listener calls and the dialog
        // exist only after this step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void okOnLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disabledUserOutranksLoginAndIsPostedOnlyAfterOk() {
        SnappiiApiException disabled = new SnappiiApiException("User is disabled", 400, 21);
        // The error comes after the login in the list, yet the assertion below expects it to be
        // the first thing reported.
        handle(true, new LoginSignupActionResult("a@b.c", new UserLoginInfo(1, "member"), null, "Welcome"),
                new ServerApiErrorActionResult(disabled));
        // assertSame checks that the listener gets the exception instance from the result itself,
        // not a wrapped copy.
        assertSame(disabled, heard.get(0));
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        // While the dialog is still open, no LogoutUser has been posted.
        assertTrue(bus.posted.isEmpty());
        okOnLatestDialog();
        EventBus.getDefault().unregister(bus);
        // Pressing OK posts exactly one LogoutUser, and registering the subscriber beforehand
        // means it receives that post directly.
        assertEquals(1, bus.posted.size());
    }
}
