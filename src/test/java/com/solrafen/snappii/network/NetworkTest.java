package com.solrafen.snappii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyBuildFormGivesTheFullCommand() {
        UserLoginCommand.Builder builder = new UserLoginCommand.Builder("http://server/api")
                .setAppState("2").setEmail("a@b.org").setPassword("secret");

        UserLoginCommand command = builder.build_2();
        assertEquals("a@b.org", command.getParams().get("email"));
        assertEquals("secret", command.getParams().get("password"));
        assertEquals("2", command.getParams().get("appState"));
        assertEquals("http://server/api", command.getApiEndpoint());
        assertEquals(command.getParams(), builder.buildCommand().getParams());
    }

    @Test
    public void serverErrorsBecomeApiExceptionsWithTheirCode() throws Exception {
        UserLoginCommand command = new UserLoginCommand.Builder(server.getUrl()).setAppState("2").setEmail("nobody@example.com").build_2();
        try {
            new NewSnappiiRequestor().execute(command);
            fail();
        } catch (SnappiiApiException e) {
            assertEquals("No user with this email", e.getMessage());
            assertEquals(SnappiiApiErrorCode.USER_DOES_NOT_EXIST, e.getSnappiiApiErrorCode());
        }
    }

    @Test
    public void appVersionComesFromTheServerAndNoServerIsANetworkError() throws Exception {
        assertEquals("[ appVersion = 2]", new NewSnappiiRequestor().getAppVersion(1001, 2).toString());

        UserLoginCommand command = new UserLoginCommand.Builder("http://localhost:9/api").setAppState("2").build_2();
        try {
            new NewSnappiiRequestor().execute(command);
            fail();
        } catch (NetworkException expected) {
            // nothing answers on port 9
        }
    }
}
