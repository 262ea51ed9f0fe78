package serverstub;

import android.app.Activity;
import android.app.Dialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TreeMap;

/**
 * The start command (see README): starts the server stand-in with an app config (the system
 * property app.config, else the sample app), starts the app under Robolectric, prints the texts
 * on its screen (and in the dialog it shows, if one) and draws it into target/screen.png. With
 * the property app.url the app is pointed there instead of at the server; with app.tab (a tab's
 * title) that tab is opened. The keys the crash-report stand-in was given (a customized app's)
 * are printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(System.getProperty("app.config"));
        try {
            String url = System.getProperty("app.url");
            AppHost.pointAppAt(url == null || url.isEmpty() ? server.getUrl() : url);
            Activity screen = AppHost.launch();
            String tab = System.getProperty("app.tab");
            if (tab != null && !tab.isEmpty()) {
                AppHost.openTab(screen, tab);
            }
            File png = new File("target/screen.png");
            AppHost.screenshot(screen, png);
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            for (String text : AppHost.screenTexts(screen)) {
                System.out.println(text);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("=== dialog ===");
                AppHost.texts(dialog.getWindow().getDecorView()).forEach(System.out::println);
            }
            System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
            if (!FirebaseCrashlytics.getInstance().getCustomKeys().isEmpty()) {
                System.out.println("=== crash report keys: " + new TreeMap<>(FirebaseCrashlytics.getInstance().getCustomKeys()) + " ===");
            }
        } finally {
            server.stop();
        }
    }
}
