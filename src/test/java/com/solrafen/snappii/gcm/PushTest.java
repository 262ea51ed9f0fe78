/*
 * Runs the app through the RunningApp rule with its stub server and checks push end to end. It
 * covers the device token reaching the server at launch and being dropped at logout. It also
 * covers a delivered deal push becoming a notification and a read mark on the server, registration
 * from the intent service, and notification channels. Pushes are injected with FirebaseMessaging's
 * deliver, whose return value tells whether the token is still registered.
 */
package com.solrafen.snappii.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import serverstub.AppHost;
import serverstub.AppServer;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Starts the server and opens the app before each test; server() and screen() hand out what it
     * started.
     */
    @Rule
    public final RunningApp app = new RunningApp("Welcome");
    private AppServer server;
    private Activity screen;
    private String token;

    @Before
    public void launch() {
        server = app.server();
        screen = app.screen();
        // Push tokens are keyed by device id, a slash and the user id. The launched app registers
        // under user -1, and the test waits for it because registration completes after launch.
        AppHost.waitUntil(() -> server.pushTokens.containsKey(Utils.getDeviceId() + "/-1"));
        token = server.pushTokens.get(Utils.getDeviceId() + "/-1");
    }

    /**
     * Returns every notification posted so far; it is public so that PushMessageHandlerTest can
     * reuse it.
     */
    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void appLoadRegistersThisDeviceAndLogoutUnregistersIt() {
        assertNotNull(token);
        // deliver returns true while the token is registered. After logout it turns false once
        // unregistering has gone through, and auto-init is off.
        assertTrue(FirebaseMessaging.getInstance().deliver(token, Map.of()));

        SnappiiApplication.getInstance().logout();
        AppHost.waitUntil(() -> !FirebaseMessaging.getInstance().deliver(token, Map.of()));
        assertFalse(FirebaseMessaging.getInstance().deliver(token, Map.of()));
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void dealPushShowsItsNotificationAndTheDealsTabMarksItRead() {
        // A common push carries its id, text and link; runServices lets the messaging service
        // handle it.
        FirebaseMessaging.getInstance().deliver(token, Map.of("type", "common", "id", "d1", "payload", "Half price today",
                "url", "https://example.com/sale"));
        AppHost.runServices();

        Notification notification = notifications().get(0);
        assertEquals("push", notification.getChannelId());
        // The custom content view is inflated against the activity to read the message text, and
        // the tap intent opens the push's URL.
        View content = notification.contentView.apply(screen, null);
        assertEquals("Half price today", ((TextView) content.findViewById(R.id.notification_msg)).getText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://example.com/sale", tap.getDataString());

        // The Deals tab lists the push as its first entry. Clicking it reports d1 as read to the
        // server for this device and user -1.
        AppHost.openTab(screen, "Deals");
        assertEquals("Deals", screen.getTitle().toString());
        ViewGroup deals = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_content)).getChildAt(0);
        TextView deal = (TextView) ((ViewGroup) deals.getChildAt(0)).getChildAt(0);
        assertEquals("Half price today", deal.getText().toString());
        deal.performClick();
        AppHost.waitUntil(() -> server.readDeals.containsKey(Utils.getDeviceId() + "/-1"));
        assertEquals(Set.of("d1"), server.readDeals.get(Utils.getDeviceId() + "/-1"));
    }

    @Test
    public void registrationIsSentWithoutTheMainThread() throws Exception {
        // Handles the work directly with user 7, so the token should reach the server under the
        // device id and 7.
        Intent work = new Intent().putExtra("appGuid", "app").putExtra("userId", "7").putExtra("appState", "");
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(work);
        // The main looper is not run here: a device refuses network calls on it.
        for (int i = 0; i < 250 && !server.pushTokens.containsKey(Utils.getDeviceId() + "/7"); i++) {
            Thread.sleep(20);
        }
        assertEquals(token, server.pushTokens.get(Utils.getDeviceId() + "/7"));
    }

    @Test
    public void aNotificationOfAnUnlistedTypeNamesAChannelThatExists() {
        // REPORTS has to resolve to a channel id that the notification manager actually holds.
        String channelId = NotificationHelper.getActiveChannelID(screen, NotificationChannelType.REPORTS);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(channelId));
    }
}
