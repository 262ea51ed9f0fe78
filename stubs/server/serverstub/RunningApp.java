package serverstub;

import android.app.Activity;

import org.junit.rules.ExternalResource;

/**
 * A test's app (a JUnit rule): the server stand-in started with the sample app, the app launched
 * on it and a tab opened; the server is stopped after the test.
 */
public class RunningApp extends ExternalResource {
    private final String tab;
    private AppServer server;
    private Activity screen;

    public RunningApp(String tab) {
        this.tab = tab;
    }

    @Override
    protected void before() throws Throwable {
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
        screen = AppHost.launch();
        AppHost.openTab(screen, tab);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Activity screen() {
        return screen;
    }

    public AppServer server() {
        return server;
    }
}
