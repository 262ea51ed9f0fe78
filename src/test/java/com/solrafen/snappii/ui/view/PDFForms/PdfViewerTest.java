/*
 * Robolectric tests of the PDF viewer control on the running app's "PDF viewer" screen, fed with
 * the server's URL for a sample form. reportFromPage takes the part of the script in the viewer's
 * hidden preload web view. It checks that the view loaded the document, reads the path through the
 * "Android" JavaScript interface, reports a page count and permissions, then advances the main
 * looper. The tests then check how many children the viewer keeps and which URL its first page
 * loaded. A last test checks that restored field values reach the page script unchanged.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oreilly_build.oreilly_build.R;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    @Rule
    public final RunningApp app = new RunningApp("PDF viewer");
    /**
     * Set again before each test by openViewerTab.
     */
    private PdfViewer viewer;
    private String docUrl;

    @Before
    public void openViewerTab() {
        viewer = AppHost.findControlView(app.screen(), "pdf-viewer");
        docUrl = app.server().getFileUrl("sample-form.pdf");
    }

    /** The viewer page's script in the hidden first view asks for the file, then reports its info. */
    private boolean reportFromPage(String pdfInfo) {
        // Child 1 is the preload web view, which exists while the document's info is still
        // unreported; child 0 is the pager.
        WebView preload = (WebView) viewer.getChildAt(1);
        assertEquals(docUrl, shadowOf(preload).getLastLoadedUrl());
        // The interface is registered under the name "Android", so the page script reaches it as
        // window.Android.
        PreloadJsInterface android = (PreloadJsInterface) shadowOf(preload).getJavascriptInterface("Android");
        assertEquals(docUrl, android.getPdfPath());
        // The tests expect false when only print is forbidden and true when all five listed
        // permissions are false.
        boolean nothingPermitted = android.reportPdfInfo(pdfInfo);
        // Idling one second lets work that the report posted to the main thread run before the
        // caller checks the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nothingPermitted;
    }

    private String firstPageUrl() {
        // Idling first lets the pager create its first page before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup pager = (ViewGroup) viewer.getChildAt(0);
        // The first page item holds its own content web view, whose last URL carries the page
        // number.
        return shadowOf((WebView) pager.getChildAt(0).findViewById(R.id.webView_pdf_content)).getLastLoadedUrl();
    }

    @Test
    public void aDocumentWhoseFormMayBeFilledShowsItsPagesByNumber() {
        // A two-page document where only printing is forbidden: the viewer drops the preload view
        // and page 1 loads docUrl plus "?page=1".
        assertFalse(reportFromPage("{\"numPages\":2,\"permissions\":{\"print\":false}}"));
        assertEquals(1, viewer.getChildCount());
        assertEquals(docUrl + "?page=1", firstPageUrl());
    }

    @Test
    public void forADocumentThatForbidsFillingTheUserIsAskedFirst() {
        // Every listed permission is false.
        String nothing = "{\"print\":false,\"modify\":false,\"copy\":false,\"annotate\":false,\"fillForms\":false}";
        assertTrue(reportFromPage("{\"numPages\":1,\"permissions\":" + nothing + "}"));
        // The preload view stays, giving two children, while the question is open; the positive
        // button accepts it and the pages load.
        assertEquals(2, viewer.getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(docUrl + "?page=1", firstPageUrl());
    }

    @Test
    public void restoredValuesWithQuotesAndBackslashesReachThePageScriptAsTyped() throws Exception {
        // A page built directly with empty maps, then added to the viewer so its view has a
        // parent.
        PdfPageView page = new PdfPageView(viewer, docUrl, 1, Collections.emptyMap(), Collections.emptyMap());
        viewer.addView(page.getPageView());
        PdfField field = new PdfField();
        field.fieldId = 3;
        // An apostrophe, double quotes, a backslash and a newline, each of which needs escaping in
        // both JavaScript and JSON.
        field.value = "Ann's \"box\" C:\\tmp\nnext";
        page.restoreState(Collections.singletonList(field));
        WebView web = page.getPdfView();
        // Page load and the document's loaded callback are driven by hand, in that order, before
        // the main looper runs the evaluation.
        shadowOf(web).getWebViewClient().onPageFinished(web, docUrl);
        page.getJsInterface().onDocumentLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // The script's argument is read as JavaScript reads a string literal, then parsed as JSON.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("restoreState(") && script.endsWith(");"));
        // "restoreState(" is 13 characters long, so the substring runs from index 13 up to the
        // final ");" and holds one quoted string literal.
        Object state = new JSONTokener(script.substring("restoreState(".length(), script.length() - 2)).nextValue();
        // The value must come back identical after both decodings.
        assertEquals(field.value, new JSONArray((String) state).getJSONObject(0).getString("value"));
    }
}
