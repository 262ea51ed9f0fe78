/*
 * Tests the "PDF form" tab, where overlay views placed on a PDF page mirror the form's controls in
 * both directions. They check the overlays' position and size on the page, the menu switch to the
 * ordinary form, the caching of the template file, recovery from a broken cached file, and
 * FileDownloader trying again after a failed download. Before each test, the cache file for the
 * template's URL is looked up so tests can check it or overwrite it.
 */
package com.solrafen.snappii.ui.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static serverstub.AppHost.find;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.storage.InternalStorageProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PdfFormScreenTest {

    @Rule
    public final RunningApp app = new RunningApp("Welcome");
    private Activity screen;
    private File cached;

    @Before
    public void start() throws Exception {
        screen = app.screen();
        String template = app.server().getFileUrl("sample-form.pdf");
        // cached is the file the template is kept in; tests check that it appears, and write a
        // broken start into it.
        cached = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(template, 2);
    }

    private SnappiiPdfFormView pdfView() {
        // The first SnappiiPdfFormView inside the tab's content area.
        return (SnappiiPdfFormView) find(screen.findViewById(R.id.tab_content), SnappiiPdfFormView.class::isInstance);
    }

    /** The overlay views on the PDF page, in the order of the form's controls. */
    private View overlay(int index) {
        // As used below: 1 is the name, 2 the phone, 3 the agreement box, 4 and 5 the size
        // choices, 6 the photo.
        return pdfView().getPdfView().getChildAt(index);
    }

    private void type(TextView input, String text) {
        input.setText(text);
        AppHost.settle(screen);
    }

    @Test
    public void pdfFormShowsTheFormsValuesOnItsPageBothWaysAndSwitchesToTheForm() {
        AppHost.openTab(screen, "PDF form");
        assertTrue(cached.exists());
        assertEquals(View.VISIBLE, pdfView().getVisibility());
        // The page is 300 units wide in a 360 dp view: the name field's frame (80, 56) is at 96, 67.
        EditText name = (EditText) overlay(1);
        assertEquals(96, name.getLeft());
        assertEquals(67, name.getTop());
        // The field is 200 page units wide; at the scale of 360/300 = 1.2 that is 240.
        assertEquals(240, name.getWidth());

        type(AppHost.findControlView(screen, "pdf-phone"), "2125551234");
        // Digits typed into the form's phone control appear formatted on the page.
        assertEquals("(212) 555-1234", ((EditText) overlay(2)).getText().toString());
        type(name, "Ann");
        // Text typed into the overlay reaches the form control.
        assertEquals("Ann", ((TextView) AppHost.findControlView(screen, "pdf-name")).getText().toString());
        ((CheckBox) overlay(3)).performClick();
        AppHost.settle(screen);
        assertTrue(((CompoundButton) AppHost.findControlView(screen, "pdf-agree")).isChecked());
        overlay(4).performClick();
        // Clicking the second size overlay unchecks the first and moves the form's choice from S
        // to L.
        overlay(5).performClick();
        AppHost.settle(screen);
        assertFalse(((CompoundButton) overlay(4)).isChecked());
        assertFalse(((CompoundButton) AppHost.findControlView(screen, "pdf-size-s")).isChecked());
        assertTrue(((CompoundButton) AppHost.findControlView(screen, "pdf-size-l")).isChecked());
        ImageView photo = (ImageView) ((ViewGroup) overlay(6)).getChildAt(0);
        // An empty photo control shows the placeholder image.
        assertEquals(R.drawable.pdf_photo_empty, shadowOf(photo.getDrawable()).getCreatedFromResId());

        // Menu item 0 hides the PDF page and shows the form's own controls; pressing it again
        // brings the page back.
        shadowOf(screen).clickMenuItem(0);
        AppHost.settle(screen);
        assertEquals(View.GONE, pdfView().getVisibility());
        assertTrue(((View) AppHost.findControlView(screen, "pdf-name")).isShown());
        shadowOf(screen).clickMenuItem(0);
        AppHost.settle(screen);
        assertEquals(View.VISIBLE, pdfView().getVisibility());

        // Opened again with the server gone, the page comes from the cached file.
        app.server().stop();
        AppHost.openTab(screen, "Welcome");
        AppHost.openTab(screen, "PDF form");
        // 480 is 400 page units of height at the 1.2 scale.
        assertEquals(480, pdfView().getPdfView().getHeight());
    }

    @Test
    public void aFileThatCantBeShownIsReportedAndRemovedFromTheCache() throws Exception {
        // What an interrupted download leaves: the start of the file.
        Files.write(cached.toPath(), "%PDF-1.4\n1 0 obj".getBytes());
        // A file that can't be read shows a toast, is deleted from the cache and leaves the page
        // with zero height.
        AppHost.openTab(screen, "PDF form");
        assertEquals("Can't show PDF file", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals(0, pdfView().getPdfView().getHeight());

        AppHost.openTab(screen, "Welcome");
        AppHost.openTab(screen, "PDF form");
        // Opening the tab again downloads the template anew and shows the page.
        assertTrue(cached.exists());
        assertEquals(480, pdfView().getPdfView().getHeight());
    }

    @Test
    public void aDownloadThatFailedIsMadeAgainOnTheNextCall() throws Exception {
        String url = app.server().getFileUrl("later.pdf");
        File file = new File(cached.getParentFile(), "later.pdf");
        // The server has no "later.pdf" yet, so the download throws; once the file exists, a
        // second call fetches it, so a failure does not block later tries.
        assertThrows(RuntimeException.class, () -> FileDownloader.download(url, file));
        app.server().files.put("later.pdf", "%PDF-1.4".getBytes());
        FileDownloader.download(url, file);
        assertEquals("%PDF-1.4", Files.readString(file.toPath()));
    }

    @Test
    public void aPageLoadedIntoAViewOnScreenIsShown() {
        AppHost.openTab(screen, "PDF form");
        // A new view is added to the tab's content and settled before loadPage, so it is on screen
        // when the page arrives; loading is asynchronous, hence the wait.
        SnappiiPdfFormView view = new SnappiiPdfFormView(screen);
        ((ViewGroup) screen.findViewById(R.id.tab_content)).addView(view);
        AppHost.settle(screen);
        view.loadPage(app.server().getFileUrl("sample-form.pdf"), 0);
        AppHost.waitUntil(() -> view.getPdfView().getHeight() > 0);
        assertEquals(480, view.getPdfView().getHeight());
    }
}
