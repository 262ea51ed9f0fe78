/*
 * Launch tests for app start: each points the app at a stub server or at an address with no
 * server, launches, and checks whether the main screen with the server's tabs or the splash screen
 * with a load error is showing. Configs written inline go to temp files and are served as given.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solrafen.snappii.ui.activities.BaseSplashScreen;
import com.solrafen.snappii.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stays null in the test with no server, hence the check in stopServer.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity launchWith(String appJson) throws Exception {
        Path file = Files.createTempFile("app", ".json");
        Files.writeString(file, appJson);
        server = new AppServer(file);
        AppHost.pointAppAt(server.getUrl());
        return AppHost.launch();
    }

    @Test
    public void splashLoadsTheServerConfigAndShowsItsTabs() throws Exception {
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MainActivity);
        List<String> texts = AppHost.screenTexts(screen);
        assertTrue(texts.containsAll(List.of("Welcome", "Order", "Web")));
        assertEquals("Welcome", screen.getTitle().toString());
    }

    @Test
    public void serverConfigThatIsNotNewerThanTheBundledOneIsNotLoaded() throws Exception {
        // Version 1 is not newer than the bundled config, so the app stays on the splash screen,
        // whose second text is the error.
        Activity screen = launchWith("{\"appVersion\":1,\"tabs\":[]}");

        assertTrue(screen instanceof BaseSplashScreen);
        assertTrue(AppHost.screenTexts(screen).get(1).startsWith("The app could not be loaded."));
    }

    @Test
    public void noServerShowsTheLoadError() throws Exception {
        // Nothing here listens on port 9, so loading fails.
        AppHost.pointAppAt("http://localhost:9/api");
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof BaseSplashScreen);
        assertTrue(AppHost.screenTexts(screen).get(1).startsWith("The app could not be loaded."));
    }

    @Test
    public void controlWithoutTypeFailsTheLoadWithTheParsersMessage() throws Exception {
        // The control has no controlType; the message puts type, title and name after "Error at"
        // with two spaces between, so the empty type leaves three spaces before "Broken".
        Activity screen = launchWith("{\"appVersion\":2,\"tabs\":[{\"tabType\":\"Custom\",\"tabId\":\"t\",\"tabName\":\"t\","
                + "\"title\":\"T\",\"pages\":[{\"controls\":[{\"title\":\"Broken\"}]}]}]}");

        assertTrue(screen instanceof BaseSplashScreen);
        assertTrue(AppHost.screenTexts(screen).get(1).contains("Invalid config. Cannot parse controls. Error at   Broken"));
    }
}
