/*
 * Feeds data maps straight to PushMessageHandler.processMessage. It checks the return value, the
 * notifications posted and the sticky NewVersionAppEvent on the default EventBus. Each test runs
 * against a minimal config with appId app and appState 2. Sticky events are cleared afterwards
 * because the default bus outlives a single test.
 */
package com.solrafen.snappii.gcm.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.gcm.PushTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadProductionConfig() {
        // Set through the static field, so no server or launch is involved; appState 2 is the same
        // number the accepted update's event carries as appType.
        SnappiiApplication.config = ConfigParser.parse("{\"appId\":\"app\",\"appState\":\"2\",\"tabs\":[]}");
    }

    @After
    public void clearEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Map<String, String> update(String appId, String appType) {
        // Builds a service message of serviceType update for version 3; only appId and appType
        // vary between calls.
        Map<String, String> data = new HashMap<>(Map.of("type", "service", "serviceType", "update", "appId", appId,
                "appVersion", "3", "appName", "Sample"));
        data.put("appType", appType);
        return data;
    }

    @Test
    public void messagesOfNoKnownTypeAreLeftAlone() {
        // A missing type, an unknown type and an unknown serviceType all return false and post
        // nothing.
        assertFalse(PushMessageHandler.processMessage(context, Map.of()));
        assertFalse(PushMessageHandler.processMessage(context, Map.of("payload", "No type")));
        assertFalse(PushMessageHandler.processMessage(context, Map.of("type", "other")));
        assertFalse(PushMessageHandler.processMessage(context, Map.of("type", "service", "serviceType", "other")));
        assertTrue(PushTest.notifications().isEmpty());
    }

    @Test
    public void updateIsShownOnlyForThisAppAndBranch() {
        // appId 9 and the dev branch are both ignored: no notification and no event.
        PushMessageHandler.processMessage(context, update("9", "release"));
        PushMessageHandler.processMessage(context, update("1001", "dev"));
        assertTrue(PushTest.notifications().isEmpty());
        assertNull(EventBus.getDefault().getStickyEvent(BusMessages.NewVersionAppEvent.class));

        // Only 1001 on release is shown. It posts one notification on the service channel, whose
        // Update action relaunches the app's launch activity. It also leaves a sticky event with
        // id 1001 and appType 2.
        assertTrue(PushMessageHandler.processMessage(context, update("1001", "release")));
        List<Notification> shown = PushTest.notifications();
        assertEquals(1, shown.size());
        assertEquals("service", shown.get(0).getChannelId());
        Notification.Action action = shown.get(0).actions[0];
        assertEquals("Update", action.title.toString());
        Intent restart = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(), restart.getComponent());
        BusMessages.NewVersionAppEvent event = EventBus.getDefault().getStickyEvent(BusMessages.NewVersionAppEvent.class);
        assertEquals(1001, event.appId);
        assertEquals(2, event.appType);
    }
}
