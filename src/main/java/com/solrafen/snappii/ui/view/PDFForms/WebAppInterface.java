/*
 * Connects one page's web view with its script. Each script call parses the JSON it carries on the
 * script's thread and updates the field list, which is kept by field id. It then posts its report
 * to the web view's thread, where the listener set at that moment, if any, gets it; without a
 * listener the report is dropped. Calls the other way build a script string and post it to
 * evaluateJavascript. A field named in the values map is filled with that value as soon as the
 * script adds it.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.interfaces.AsyncHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bridge between a PDF page's web view and the viewer page's script (its JavaScript object
 * "Android"): the script reports the page and its fields, the app calls the script's functions.
 * The script calls from its own thread; its reports reach the listener on the main thread.
 */
public class WebAppInterface {
    private final PdfWebView webView;
    /**
     * Field values by field name, held by reference, so values the owner puts into the map later
     * still count for fields added afterwards.
     */
    private final Map<String, String> values;
    /**
     * The last reported state of each field, one entry per field id.
     */
    private List<PdfField> fields = new ArrayList<>();
    private WebAppListener listener;

    @SuppressLint("AddJavascriptInterface")
    public WebAppInterface(PdfWebView webView, Map<String, PdfFormDataMapping> mapping, Map<String, String> values) {
        this.webView = webView;
        this.values = values;
        // Only methods marked @JavascriptInterface are reachable from the script, under the name
        // Android.
        webView.addJavascriptInterface(this, "Android");
    }

    public void setWebAppListener(WebAppListener listener) {
        this.listener = listener;
    }

    public List<PdfField> getFields() {
        return fields;
    }

    public void setFields(List<PdfField> fields) {
        // Copied, so later changes to the caller's list don't reach this one.
        this.fields = new ArrayList<>(fields);
    }

    public void setFieldValue(PdfField field, String value) {
        fill(field, value, false);
    }

    /**
     * Sets the value as the field's value and as its default.
     */
    public void autoFillField(PdfField field, String value) {
        fill(field, value, true);
    }

    private void fill(PdfField field, String value, boolean asDefault) {
        // The local copy changes at once and the script call is posted. For field 7 and value It's
        // "ok" the script is setFieldValue(7, "It's \"ok\"", false);
        field.value = value;
        callJavascript("setFieldValue(" + field.fieldId + ", " + JSONObject.quote(value) + ", " + asDefault + ");");
    }

    public void callJavascript(String script) {
        callForResult(script, null);
    }

    public void callForResult(final String script, final AsyncHandler<String> handler) {
        // evaluateJavascript is called on the web view's thread. With a handler, its onSuccess
        // gets the script's result as WebView gives it, a JSON-encoded string; without one the
        // result is ignored.
        webView.post(() -> webView.evaluateJavascript(script, handler == null ? null : handler::onSuccess));
    }

    /**
     * The field the script reports, kept in place of the one with its id.
     */
    private PdfField field(String json) {
        PdfField reported = PdfField.fromJson(json);
        // Scans for the same fieldId. E.g. with ids 3 and 5 held, a report for 5 replaces the
        // second entry and a report for 9 is appended. The old object is swapped out, so
        // references taken earlier keep stale data.
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).fieldId == reported.fieldId) {
                fields.set(i, reported);
                return reported;
            }
        }
        fields.add(reported);
        return reported;
    }

    private interface Report {
        void to(WebAppListener listener);
    }

    private void report(final Report report) {
        // Posting moves the report to the web view's thread; the listener is read when the report
        // runs, not when the script called.
        webView.post(() -> {
            if (listener != null) {
                report.to(listener);
            }
        });
    }

    @JavascriptInterface
    public String getPdfPath() {
        // Answered on the script's thread, since the script waits for the return value; with no
        // listener the path is an empty string.
        return listener != null ? listener.pathRequested() : "";
    }

    @JavascriptInterface
    public void fieldAdded(String json) {
        final PdfField field = field(json);
        // A field the app holds a value for starts with it.
        String value = values.get(field.name);
        // The fill is posted before the report, so the script gets the value before the listener
        // hears of the field, and the field handed over already holds it.
        if (value != null) {
            autoFillField(field, value);
        }
        report(listener -> listener.fieldAdded(field));
    }

    @JavascriptInterface
    public void requestValue(String json) {
        final PdfField field = field(json);
        report(listener -> listener.requestValue(field));
    }

    @JavascriptInterface
    public void setCurrentField(String json) {
        final PdfField field = field(json);
        report(listener -> listener.setCurrentField(field));
    }

    @JavascriptInterface
    public void reportFieldChanged(final boolean fieldChanged, String json) {
        final PdfField field = field(json);
        report(listener -> listener.reportFieldChanged(fieldChanged, field));
    }

    @JavascriptInterface
    public void newFieldRequest(final int x, final int y) {
        report(listener -> listener.newFieldRequest(x, y));
    }

    @JavascriptInterface
    public void renderProgress(final int totalSteps, final int step) {
        report(listener -> listener.renderProgress(totalSteps, step));
    }

    @JavascriptInterface
    public void onDocumentLoaded() {
        report(WebAppListener::onDocumentLoaded);
    }

    @JavascriptInterface
    public void pageSizeChanged(final int pageNumber, final float oldWidth, final float oldHeight, final float newWidth, final float newHeight) {
        report(listener -> listener.pageSizeChanged(pageNumber, oldWidth, oldHeight, newWidth, newHeight));
    }

    @JavascriptInterface
    public void scaleChanged(final float minScale, final float currentScale, final float maxScale) {
        report(listener -> listener.scaleChanged(minScale, currentScale, maxScale));
    }

    @JavascriptInterface
    public void reportPdfInfo(String json) {
        // Parsed on the script's thread, before the report is posted.
        final PdfInfo info = PdfInfo.fromJson(json);
        report(listener -> listener.reportPdfInfo(info));
    }

    @JavascriptInterface
    public void reportError(final String error) {
        report(listener -> listener.reportError(error));
    }

    @JavascriptInterface
    public void stateRestored() {
        report(WebAppListener::stateRestored);
    }

    @JavascriptInterface
    public void requestPassword(final String callback) {
        report(listener -> listener.requestPassword(callback));
    }

    @JavascriptInterface
    public void interactionWithField(final boolean interacted) {
        report(listener -> listener.interactionWithField(interacted));
    }

    /**
     * What a page's script reports; a listener takes what it needs.
     */
    public interface WebAppListener {
        default void requestValue(PdfField field) {
        }

        default void newFieldRequest(int x, int y) {
        }

        default void renderProgress(int totalSteps, int step) {
        }

        default void onDocumentLoaded() {
        }

        default void pageSizeChanged(int pageNumber, float oldWidth, float oldHeight, float newWidth, float newHeight) {
        }

        default void scaleChanged(float minScale, float currentScale, float maxScale) {
        }

        /**
         * A listener that does not override this gives the script an empty path.
         */
        default String pathRequested() {
            return "";
        }

        default void setCurrentField(PdfField field) {
        }

        default void reportPdfInfo(PdfInfo info) {
        }

        default void reportError(String error) {
        }

        default void fieldAdded(PdfField field) {
        }

        default void reportFieldChanged(boolean fieldChanged, PdfField field) {
        }

        default void stateRestored() {
        }

        default void requestPassword(String input) {
        }

        default void interactionWithField(boolean interacted) {
        }
    }
}
