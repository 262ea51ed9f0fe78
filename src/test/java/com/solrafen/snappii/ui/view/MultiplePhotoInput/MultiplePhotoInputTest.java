/*
 * Drives the multiple-photo input on the Media tab of a running app. One test adds photos from the
 * camera, the library and a cloud source, checks that they are scaled down and shown as
 * thumbnails, and removes one in the full-screen gallery. Other tests check the required mark and
 * the explanation shown after a denied camera permission. Helpers write real JPEGs and register
 * fake apps for intent actions. add() taps the "add" cell, picks a source and returns the activity
 * started for a result. answer() returns a result to the screen and lets it settle.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static serverstub.AppHost.find;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SPhotoSetValue;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import serverstub.AppHost;
import serverstub.RunningApp;

/**
 * Native graphics gives real JPEG encoding and decoding, so the pixel sizes checked below are
 * actual sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplePhotoInputTest {

    @Rule
    public final RunningApp app = new RunningApp("Media");
    private Activity screen;

    @Before
    public void openMediaTab() {
        screen = app.screen();
    }

    /** A 1600 x 1200 photo on the device. */
    private File photo(String name) throws IOException {
        // Each call writes a new file under the app's files directory, so files with different
        // names become separate photos.
        File file = new File(screen.getFilesDir(), "device/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /** An app on the device that takes the action. */
    private void install(String action) {
        ComponentName app = new ComponentName("com.example.device", action);
        // A fake activity with a DEFAULT-category filter for the action lets intents for that
        // action resolve to a handler.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private SMultiplePhotoView photos() {
        return (SMultiplePhotoView) find(screen.getWindow().getDecorView(), SMultiplePhotoView.class::isInstance);
    }

    /** Taps the "add" cell and the source in the chooser; gives the activity started. */
    private ShadowActivity.IntentForResult add(int source) {
        // Child 0 of the strip is always the "add" cell.
        RecyclerView strip = photos().findViewById(R.id.multiple_photo_recycler_view);
        strip.getChildAt(0).performClick();
        // The chooser item index picks the source. These tests use 0 for camera, 1 for library and
        // 2 for cloud.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        AppHost.settle(screen);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult started, Intent result) {
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppHost.settle(screen);
    }

    @Test
    public void photosFromCameraLibraryAndCloudAreScaledDownShownAndRemovedInTheAlbum() throws Exception {
        // Permissions are granted up front, so add() starts the source activity at once instead of
        // asking for permission.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // The JPEG extension mapping lets the code look up the MIME type of the picked .jpg files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        install(MediaStore.ACTION_IMAGE_CAPTURE);
        install(Intent.ACTION_CHOOSER);

        ShadowActivity.IntentForResult camera = add(0);
        // The camera writes to the URI the app passed in EXTRA_OUTPUT, so the result intent itself
        // stays empty.
        try (OutputStream out = screen.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(camera, new Intent());

        ShadowActivity.IntentForResult library = add(1);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, library.intent.getAction());
        Intent picked = new Intent();
        // Two clip items, one from newRawUri and one added, stand for two photos picked at once in
        // the library.
        picked.setClipData(ClipData.newRawUri("", FileUtils.convertUriForFileProvider(screen, photo("a.jpg"))));
        picked.getClipData().addItem(new ClipData.Item(FileUtils.convertUriForFileProvider(screen, photo("b.jpg"))));
        answer(library, picked);

        ShadowActivity.IntentForResult cloud = add(2);
        answer(cloud, new Intent().setData(FileUtils.convertUriForFileProvider(screen, photo("c.jpg"))));

        SPhotoSetValue value = photos().getValue();
        // The count is 4: one from the camera, two from the library and one from the cloud.
        assertEquals(4, value.getData().size());
        for (SPhotoSetValue.PhotoItem item : value.getData()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getUrl(), bounds);
            // Every 1600x1200 source comes out at 640x480, which keeps the 4:3 ratio.
            assertEquals(640, bounds.outWidth);
            assertEquals(480, bounds.outHeight);
        }
        RecyclerView strip = photos().findViewById(R.id.multiple_photo_recycler_view);
        // Thumbnails load asynchronously, so the test waits for them before asserting.
        AppHost.waitUntil(() -> thumbnailsShown(strip));
        assertTrue(thumbnailsShown(strip));

        // Index 2 in the value is the second library photo.
        String third = value.getData().get(2).getUrl();
        // Strip child 3 is value index 2, because the "add" cell comes first.
        strip.getChildAt(3).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery is built from the intent the click sent and opens on the tapped photo's
        // page, 2.
        Activity gallery = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, album.intent).setup().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.photo_pager)).getCurrentItem());
        shadowOf(gallery).clickMenuItem(R.id.menu_remove);
        // The gallery's result code and intent are passed back to the screen by hand, as the
        // system would after the gallery finishes.
        shadowOf(screen).receiveResult(album.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppHost.settle(screen);
        assertEquals(3, photos().getValue().getData().size());
        assertFalse(photos().getValue().getData().stream().anyMatch(item -> item.getUrl().equals(third)));
    }

    /** The photos in sight (the strip scrolls) are loaded; the "add" cell comes first. */
    private static boolean thumbnailsShown(RecyclerView strip) {
        // 5 means the "add" cell plus the 4 photos.
        if (strip.getAdapter().getItemCount() != 5) {
            return false;
        }
        for (int i = 1; i < strip.getChildCount(); i++) {
            // A missing drawable or a ColorDrawable counts as not loaded yet, and only real image
            // drawables pass.
            if (((ImageView) strip.getChildAt(i)).getDrawable() == null || ((ImageView) strip.getChildAt(i)).getDrawable() instanceof ColorDrawable) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theRequiredMarkReachesTheCellsOnScreen() {
        RecyclerView strip = photos().findViewById(R.id.multiple_photo_recycler_view);
        // Before setRequired, cell 0's drawable state lacks state_required, and after settling it
        // has it.
        assertFalse(ArrayUtils.contains(strip.getChildAt(0).getDrawableState(), R.attr.state_required));
        photos().setRequired(true);
        AppHost.settle(screen);
        assertTrue(ArrayUtils.contains(strip.getChildAt(0).getDrawableState(), R.attr.state_required));
    }

    @Test
    public void aDeniedCameraIsExplained() {
        // Nothing is granted in this test, so tapping the camera requests the CAMERA permission
        // only.
        add(0);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // With the rationale flag set, a denial leads to a dialog that explains the need and
        // offers Settings.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.settle(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("These permissions are necessary for you to be able to add photos to the input.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
