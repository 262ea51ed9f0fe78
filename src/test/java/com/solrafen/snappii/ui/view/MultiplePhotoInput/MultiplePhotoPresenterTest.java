/*
 * Checks MultiplePhotoPresenter directly, with no full app running. It maps resolution levels to
 * pixel sizes and decides which activity results it accepts. The result() helper builds an SBundle
 * with the control ID, the action key and a result code, the way the presenter reads them. The
 * second test wires a presenter to a real view on a set-up activity. It counts user-input
 * callbacks and follows the value through album and camera results.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.values.SPhotoSetValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiplePhotoPresenterTest {

    @Test
    public void resolutionsInPixels() {
        // Levels 1, 2 and 3 give 1920, 1280 and 640 pixels, and 0 gives 0.
        assertEquals(1920, MultiplePhotoPresenter.getResolutionInPx(1));
        assertEquals(1280, MultiplePhotoPresenter.getResolutionInPx(2));
        assertEquals(640, MultiplePhotoPresenter.getResolutionInPx(3));
        assertEquals(0, MultiplePhotoPresenter.getResolutionInPx(0));
    }

    private static SBundle result(String controlId, int resultCode, String action, Intent data) {
        SBundle bundle = new SBundle(controlId);
        bundle.getBundle().putString("multiplePhotoResultAction", action);
        bundle.setResult(resultCode, data);
        return bundle;
    }

    @Test
    public void takesOnlyItsOwnFinishedResults() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MultiplePhotoInput control = new Gson().fromJson("{\"controlId\":\"photos\"}", MultiplePhotoInput.class);
        SMultiplePhotoView view = new SMultiplePhotoView(activity);
        MultiplePhotoPresenter presenter = new MultiplePhotoPresenter(control, view);
        presenter.init(new AppTheme(new AppThemeLite()), 1);
        presenter.setValue(null);
        // A one-element array serves as the counter because the lambda can only capture
        // effectively final locals.
        int[] userInputs = {0};
        presenter.setUserInputListener(() -> userInputs[0]++);

        ArrayList<SPhotoSetValue.PhotoItem> album = new ArrayList<>(Arrays.asList(new SPhotoSetValue.PhotoItem("/a.jpg", null)));
        Intent albumResult = new Intent().putExtra("KEY_IMAGES", album);
        // A cancelled result and a result for another control ID are both refused, and they leave
        // the value empty.
        assertFalse(presenter.onActivityResult(result("photos", Activity.RESULT_CANCELED, "actionAlbum", albumResult)));
        assertFalse(presenter.onActivityResult(result("other", Activity.RESULT_OK, "actionAlbum", albumResult)));
        assertTrue(presenter.getValue().isEmpty());

        assertTrue(presenter.onActivityResult(result("photos", Activity.RESULT_OK, "actionAlbum", albumResult)));
        // The text value joins the photo paths with commas, and here it holds the one album photo.
        assertEquals("/a.jpg", presenter.getValue().getTextValue());
        // Resolution 0 keeps the camera's photo as it is, in front of the others.
        SBundle camera = result("photos", Activity.RESULT_OK, "actionCamera", new Intent());
        // The camera's path comes from the bundle's "pathCameraKey" entry, not from the intent.
        camera.getBundle().putString("pathCameraKey", "/b.jpg");
        assertTrue(presenter.onActivityResult(camera));
        assertEquals("/b.jpg,/a.jpg", presenter.getValue().getTextValue());
        // Only the two accepted results reached the user-input listener, and the refused ones did
        // not.
        assertEquals(2, userInputs[0]);

        // A camera result without a path is still claimed. It shows the load-failure toast and
        // leaves both photos in place.
        assertTrue(presenter.onActivityResult(result("photos", Activity.RESULT_OK, "actionCamera", new Intent())));
        assertEquals("Image failed to load", ShadowToast.getTextOfLatestToast());
        assertEquals(2, presenter.getValue().getData().size());
    }
}
