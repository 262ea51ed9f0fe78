package serverstub;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solrafen.snappii.ui.activities.BaseSplashScreen;
import com.solrafen.snappii.ui.view.form.FormView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part of a run under Robolectric: points the app at a server, starts the launcher
 * activity as Android would, follows the activities it starts, and reads and draws the screen.
 */
public class AppHost {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    /** The user leaves the activity (for another app) and comes back to it. */
    public static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        settle(activity);
    }

    /** Sets the app's processorUrl setting, and its stripeApiBase to the same server. */
    public static void pointAppAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("processorUrl", url).putString("stripeApiBase", url.replaceFirst("/api$", "")).commit();
    }

    /**
     * Starts the splash and runs the main looper until the splash opens the next screen (which is
     * then started and given back) or shows a message (the splash is given back).
     */
    public static Activity launch() throws InterruptedException {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities asked for before this launch (an app restart) are the launch itself
        }
        for (ActivityController<? extends Activity> old : CONTROLLERS.values()) {
            // this app's earlier screens; an earlier test's app is gone with its screens
            if (old.get().getApplication() == RuntimeEnvironment.getApplication() && !old.get().isDestroyed()) {
                old.pause().stop().destroy();
            }
        }
        CONTROLLERS.clear();
        forgetFileProviderFolders();
        Activity splash = Robolectric.buildActivity(BaseSplashScreen.class).setup().get();
        Intent next = null;
        TextView message = splash.findViewById(com.oreilly_build.oreilly_build.R.id.splash_message);
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(splash).getNextStartedActivity();
            if (next != null || message.getText().length() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        if (next == null) {
            return splash;
        }
        return start(next);
    }

    /**
     * FileProvider keeps the app's folders in a static cache, which Robolectric does not reset:
     * each test's app has folders of its own.
     */
    private static void forgetFileProviderFolders() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names and brings it to the screen. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            CONTROLLERS.put(activity, controller);
            settle(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the services the app asked for, then the main looper until the screen has finished
     * loading: no progress wheel shows and nothing is left to run (10 s at most).
     */
    public static void settle(Activity activity) {
        runServices();
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogBusy = dialog != null && dialog.isShowing() && hasVisibleProgress(dialog.getWindow().getDecorView());
            return !dialogBusy && !hasVisibleProgress(activity.getWindow().getDecorView());
        });
    }

    /**
     * Plays Android's part for the app's services: runs the work the app gave the job scheduler
     * (on a worker thread, as JobIntentService does) and the services it started, each until it is
     * done or stopped itself.
     */
    public static void runServices() {
        for (Intent work : ShadowJobWork.take()) {
            Service service = Robolectric.buildService(serviceType(work), work).create().get();
            Thread worker = new Thread(() -> {
                try {
                    Method onHandleWork = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            worker.start();
            waitUntil(() -> !worker.isAlive());
        }
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(serviceType(started), started).create().startCommand(0, 1).get();
            waitUntil(() -> Shadows.shadowOf(service).isStoppedBySelf());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceType(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds and nothing is left to run (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean hasVisibleProgress(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasVisibleProgress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the tab with that title and waits for its screen. */
    public static void openTab(Activity activity, String title) {
        ViewGroup tabBar = activity.findViewById(com.oreilly_build.oreilly_build.R.id.tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (title.equals(((TextView) tabBar.getChildAt(i)).getText().toString())) {
                tabBar.getChildAt(i).performClick();
            }
        }
        settle(activity);
    }

    /** The form screen the activity's tab shows. */
    public static FormView tabForm(Activity activity) {
        return (FormView) ((ViewGroup) activity.findViewById(com.oreilly_build.oreilly_build.R.id.tab_content)).getChildAt(0);
    }

    /** The view of the control with that id on the activity's screen; null when none shows. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findControlView(Activity activity, String controlId) {
        return (T) find(activity.getWindow().getDecorView(), v -> controlId.equals(v.getTag(com.oreilly_build.oreilly_build.R.id.sview_control_id)));
    }

    /** The first view of the tree (the view, then its children's trees) that matches; null when none does. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown on the activity's screen, in layout order. */
    public static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view (a screen, a dialog's window), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
