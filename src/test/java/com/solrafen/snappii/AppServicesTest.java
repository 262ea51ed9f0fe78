/*
 * Robolectric tests that start a stub server on an app config, point the app at its URL, launch it
 * through AppHost and check what the screens and app services show. They cover a bundled font next
 * to one fetched and cached on disk, a customized app whose info ends up in Crashlytics keys, and
 * the contacts permission flow that ends with a picked contact filling three fields.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.application.AbstractFontProvider;
import com.solrafen.snappii.application.live.CustomAppInfoLoader;
import com.solrafen.snappii.application.live.CustomizedAppInfo;
import com.solrafen.snappii.application.live.CustomizedAppModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Set by launch; stopServer expects it to be set, so each test here calls launch first.
     */
    private AppServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the stub server on the given config path (null in two tests), points the app's API
     * URL at it and returns the activity AppHost launches.
     */
    private Activity launch(String appConfig) throws Exception {
        server = AppServer.start(appConfig);
        AppHost.pointAppAt(server.getUrl());
        return AppHost.launch();
    }

    @Test
    public void labelUsesTheBundledFontAndAFontNotBundledIsFetchedOnceThenReadFromDisk() throws Exception {
        Path config = Files.createTempFile("fonts", ".json");
        // The greedy [^}]* reaches the last "Open Sans" after "contactName" before the next
        // closing brace, and replaceFirst edits only that one, so contactName asks for DejaVu
        // Serif while contact-label keeps Open Sans.
        Files.writeString(config, Files.readString(Path.of(AppServer.SAMPLE_APP))
                .replaceFirst("(\"contactName\",[^}]*)Open Sans", "$1DejaVu Serif"));
        Activity screen = launch(config.toString());
        AppHost.openTab(screen, "Contact");

        AbstractFontProvider fonts = SnappiiApplication.getInstance().getAppModule().getFontProvider();
        assertNotNull(fonts.getTypeface("Open Sans"));
        // The label gets the very Typeface instance the provider returns, not an equal copy.
        assertSame(fonts.getTypeface("Open Sans"), ((TextView) AppHost.findControlView(screen, "contact-label")).getTypeface());
        File kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fonts");
        // The bundled font is never written to the cache directory, while the fetched one is
        // stored there at the server file's full size.
        assertFalse(new File(kept, "open_sans.ttf").exists());
        File fetched = new File(kept, "dejavu_serif.ttf");
        assertEquals(Files.size(AppServer.FONTS.resolve("dejavu_serif.ttf")), fetched.length());
        assertSame(fonts.getTypeface("DejaVu Serif"), ((TextView) AppHost.findControlView(screen, "contactName")).getTypeface());

        // Backdates the cached file and launches again: an unchanged timestamp shows the font was
        // read from disk, not fetched and rewritten.
        fetched.setLastModified(1000);
        AppHost.launch();
        assertEquals(1000, fetched.lastModified());
    }

    public static class CustomizedTestApp extends SnappiiApplication {
        @Override
        public void onCreate() {
            // Writes a parent app id with a synchronous commit before the base onCreate runs, so
            // startup already sees it and builds a customized app module.
            getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("parentAppDbId", 900).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = CustomizedTestApp.class)
    public void customizedAppLoadsItsInfoBeforeTheConfigAndTagsCrashReports() throws Exception {
        launch(null);

        CustomizedAppModule module = (CustomizedAppModule) SnappiiApplication.getInstance().getAppModule();
        CustomizedAppInfo info = module.getAppInfo();
        assertEquals(4, info.getVersion());
        assertEquals("Sample shop (development)", info.getCustomizedApp().getDevelopmentApp().getName());
        Map<String, Object> keys = FirebaseCrashlytics.getInstance().getCustomKeys();
        // These values come from the info the stub server returns: app id 1001, development app
        // 1002, template version 4, and the trial flag as a string.
        assertEquals(1001L, keys.get("AppId"));
        assertEquals(true, keys.get("isCustomizedApp"));
        assertEquals("Production", keys.get("Branch"));
        assertEquals("", keys.get("userEmail"));
        assertEquals(List.of(4L, "true", "1002", "Sample shop"), List.of(keys.get("TemplateVersion"), keys.get("CustomizedIsTrial"),
                keys.get("DevAppDbId"), keys.get("ProdAppName")));
        // No user signs in during this test, so the crash user id is "-1" and the userEmail key is
        // empty.
        assertEquals("-1", FirebaseCrashlytics.getInstance().getUserId());

        // Points the app at an address no stub listens on; a new loader still yields version 4
        // without reaching a server.
        AppHost.pointAppAt("http://localhost:1/api");
        assertEquals(4, new CustomAppInfoLoader(module).getAppInfo().getVersion());
    }

    /**
     * Answers contact queries for the test: only when the first selection argument is "7" does the
     * cursor get three data rows, otherwise it is empty. Each row holds two values, mime type then
     * data, so the caller's projection must have exactly two columns or MatrixCursor rejects the
     * row.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0100"});
                cursor.addRow(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann Lee"});
                cursor.addRow(new Object[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann@example.com"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the other overrides only return null
            // or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks a button in the explanation dialog tagged with the permission name and lets the
     * screen settle; with no such dialog showing, findFragmentByTag gives null and the call on it
     * throws.
     */
    private static void answer(Activity screen, String permission, int button) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(permission);
        dialog.requireView().findViewById(button).performClick();
        AppHost.settle(screen);
    }

    private static String shown(Activity screen, String controlId) {
        return ((TextView) AppHost.findControlView(screen, controlId)).getText().toString();
    }

    @Test
    public void permissionIsExplainedOnceBeforeAndroidIsAskedAndThePickedContactFillsTheForm() throws Exception {
        Activity screen = launch(null);
        ShadowActivity shadow = shadowOf(screen);
        // The notifications explanation appears at launch; declining it means Android is never
        // asked for that permission.
        answer(screen, Manifest.permission.POST_NOTIFICATIONS, R.id.decline_button);
        assertNull(shadow.getLastRequestedPermission());

        AppHost.openTab(screen, "Contact");
        View pick = AppHost.findControlView(screen, "pickContact");
        pick.performClick();
        AppHost.settle(screen);
        // Picking a contact first shows the app's own READ_CONTACTS explanation; accepting it
        // leads to the system request.
        answer(screen, Manifest.permission.READ_CONTACTS, R.id.accept_button);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The grant and the callback are made by hand, using the request code the app asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pickIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The picked URI ends in contact id 7, which reaches the provider as the selection
        // argument it matches.
        shadow.receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        AppHost.settle(screen);
        assertEquals("Ann Lee", shown(screen, "contactName"));
        assertEquals("555-0100", shown(screen, "contactPhone"));
        assertEquals("ann@example.com", shown(screen, "contactEmail"));

        // After a denial a second click shows no explanation dialog, since it was already shown,
        // yet Android is asked again under a new request code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        pick.performClick();
        AppHost.settle(screen);
        assertNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(Manifest.permission.READ_CONTACTS));
        assertNotEquals(asked.requestCode, shadow.getLastRequestedPermission().requestCode);
    }
}
