/*
 * Hosts one page of a PDF form in its own WebView, loading a viewer page with the page number as a
 * query parameter and driving that page's script by building JavaScript call strings through a
 * WebAppInterface. Script callbacks come back through PageWebAppListener, which updates load state
 * and scale here and forwards field events to the listener given to setWebAppListener. Calls that
 * need a ready script, such as restoreState, reset and clear, wait in afterPageLoaded until both
 * the WebView has finished loading and the script has reported the document loaded, and
 * onPageLoaded then runs them. State and scale changes are reported to an optional PageListener.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetItemValueAction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the FieldValueListener for SetItemValueAction, so each value it receives is pushed
 * straight into the page script.
 */
class PdfPageView implements SetItemValueAction.FieldValueListener {

    private PdfWebView pdfView;
    private int pageNumber;
    private View pageView;
    private String docUrl;
    private WebAppInterface jsInterface;
    private WebAppInterface.WebAppListener globalListener;
    /**
     * Comparisons elsewhere rely on declaration order: LOADED and any later constant count as
     * loaded.
     */
    private PageState pageState = PageState.NOT_LOADED;
    /**
     * Tasks waiting for the script; onPageLoaded runs them in list order and removes each one
     * after it runs.
     */
    private List<Runnable> afterPageLoaded = new ArrayList<>();
    private PageListener pageListener;
    /**
     * These stay at 1 until the script first calls scaleChanged.
     */
    private float pageScale = 1f;
    private float minScale = 1f;
    private float maxScale = 1f;
    private View loadingOverlay;
    /**
     * True whenever the last restoreState call had at least one field, even before the restore
     * task has actually run.
     */
    private boolean needRestoreState = false;
    /**
     * Set by onPageFinished; on its own it does not make the script callable, because a LOADED or
     * later state is also needed.
     */
    private boolean documentContentLoaded = false;
    private boolean isInteractedWithField = false;
    private final Map<String, String> values;
    private final Map<String, PdfFormDataMapping> mapping;
    private float pixelDensity;

    /**
     * Views are built at once by init, but nothing is fetched until load is called; mapping and
     * values are handed to the WebAppInterface created in init.
     */
    public PdfPageView(ViewGroup parentView, String docUrl, int pageNumber, Map<String, PdfFormDataMapping> mapping, Map<String, String> values) {
        this.values = values;
        this.mapping = mapping;
        this.docUrl = docUrl;
        this.pageNumber = pageNumber;
        init(parentView);
    }

    public void autoFillField(PdfField field, String value) {
        Timber.d("Page " + pageNumber + ". Set value and default for field " + field.fieldId + " = " + value);
        jsInterface.autoFillField(field, value);
    }

    @Override
    public void setFieldValue(PdfField field, String value) {
        Timber.d("Page " + pageNumber + ". Set value for field " + field.fieldId + " = " + value);
        jsInterface.setFieldValue(field, value);
    }

    public void updateFieldSubtype(PdfField field) {
        Timber.d("Page " + pageNumber + ". Set subtype for field " + field.fieldId + " = " + field.itemType.subtype);
        // The subtype is wrapped in single quotes while the numeric fieldId goes in bare, so the
        // call reads like setFieldSubtype(12, 'x');
        jsInterface.callJavascript("setFieldSubtype(" + field.fieldId + ", '" + field.itemType.subtype + "');");
    }

    public void addUserField(FieldType type, String coordinates) {
        // coordinates is spliced in unquoted, so it must already be valid JavaScript literal text
        // such as an array or object.
        jsInterface.callJavascript("addUserField('" + type.value + "', " + coordinates + ");");
    }

    public void addMultipleUserFields(FieldType type, String coordinates) {
        jsInterface.callJavascript("addMultipleUserFields('" + type.value + "', " + coordinates + ");");
    }

    public void setFieldOptions(PdfField field, String options) {
        // options is inserted as raw script text, in the same way as coordinates above.
        String jsCode = "setFieldOptions(" + field.fieldId + ", " + options + ");";
        jsInterface.callJavascript(jsCode);
    }

    public void setSelected(PdfField field, boolean selected) {
        jsInterface.callJavascript("setSelected(" + field.fieldId + ", " + selected + ");");
    }

    public void clearField(PdfField field) {
        jsInterface.callJavascript("clearField(" + field.fieldId + ");");
    }


    public void getRadioGroups(AsyncHandler<String> resultHandler) {
        // The result arrives later through resultHandler, as the string the script returns.
        jsInterface.callForResult("getRadioGroups()", resultHandler);
    }

    public void removeField(PdfField field) {
        jsInterface.callJavascript("removeField(" + field.fieldId + ");");
    }

    public void setMultiline(PdfField field, boolean multiline) {
        jsInterface.callJavascript("setMultiline(" + field.fieldId + ", " + multiline + ");");
    }

    public void setFontSize(PdfField field, int fontSize) {
        jsInterface.callJavascript("setFontSize(" + field.fieldId + ", " + fontSize + ");");
    }

    public void load() {
        // Posting defers the load to the WebView's message queue, so it runs on the UI thread
        // after any work already queued.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                Uri.Builder urlBuilder = Uri.parse(docUrl).buildUpon();
                // For page 3 this adds page=3 to docUrl's query and keeps any parameters that are
                // already there.
                urlBuilder.appendQueryParameter("page", String.valueOf(pageNumber));
                loadingOverlay.setVisibility(View.VISIBLE);
                // State moves to LOADING_STARTED before loadUrl, and the overlay stays visible
                // until onPageLoaded hides it.
                setPageState(PageState.LOADING_STARTED);
                pdfView.loadUrl(urlBuilder.build().toString());
            }
        });

    }

    public void setWebAppListener(WebAppInterface.WebAppListener webAppListener) {
        globalListener = webAppListener;
    }

    public void restoreState(Collection<PdfField> items) {
        // The collection is copied now, so later changes by the caller do not alter what gets
        // restored.
        final List<PdfField> fieldsSnapshot = new ArrayList<>(items);
        // With an empty collection the flag is false, but the restore call is still sent, with an
        // empty array.
        needRestoreState = !items.isEmpty();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jsInterface.setFields(fieldsSnapshot);
                // serialize restored fields and pass them to the page script as a quoted string
                String state = JSONObject.quote(getStateStringForRestore(fieldsSnapshot));
                jsInterface.callJavascript("restoreState(" + state + ");");
            }
        };
        if (canEvaluateJS()) {
            runnable.run();
        } else {
            // Inserted at index 0 so the restore runs before any reset or clear queued earlier;
            // two pending restores run newest first.
            afterPageLoaded.add(0, runnable);
        }


    }

    public View getPageView() {
        return pageView;
    }

    public WebView getPdfView() {
        return pdfView;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public WebAppInterface getJsInterface() {
        return jsInterface;
    }

    public PageState getPageState() {
        return pageState;
    }

    private void setPageState(PageState status) {
        this.pageState = status;
        if (pageListener != null) pageListener.pageStateChanged(this);
    }

    public void zoomIn() {
        jsInterface.callJavascript("zoomIn();");
    }

    public void zoomOut() {
        jsInterface.callJavascript("zoomOut();");
    }

    public List<PdfField> getFields() {
        return jsInterface.getFields();
    }

    public void destroy() {
        ((ViewGroup) pageView).removeAllViews();
        pdfView.removeAllViews();
        pdfView.stopLoading();
        pdfView.clearFormData();
        pdfView.clearHistory();
        pdfView.destroy();
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public float getPageScale() {
        return pageScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void reset() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                jsInterface.callJavascript("resetFields();");
            }
        };

        // Runs now if the script is ready; otherwise it waits at the end of the queue until
        // onPageLoaded.
        if (canEvaluateJS()) {
            task.run();
        } else {
            afterPageLoaded.add(task);
        }
    }

    public void clear() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                jsInterface.callJavascript("clearFields();");
            }
        };

        if (canEvaluateJS()) {
            task.run();
        } else {
            afterPageLoaded.add(task);
        }

    }

    public boolean isNeedRestoreState() {
        return needRestoreState;
    }

    /**
     * Inflates the page layout, configures the WebView for the viewer page, wires the clients and
     * the script bridge, and pauses or resumes script rendering as the page view leaves or rejoins
     * a window.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(ViewGroup parentView) {
        pageView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.pdf_view_pager_item, parentView, false);
        pdfView = pageView.findViewById(R.id.webView_pdf_content);
        loadingOverlay = pageView.findViewById(R.id.progressOverlay);

        // The WebView provider version is only logged, and only where this API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
            if (webViewPackage != null) {
                Timber.d("WebView version: " + webViewPackage.versionName);
            }

        }

        WebSettings webSettings = pdfView.getSettings();

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode lets the viewer page size itself to the
        // WebView width.
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Pinch zoom is off; zooming goes through zoomIn and zoomOut in the script, which reports
        // back through scaleChanged.
        webSettings.setSupportZoom(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        pdfView.setWebChromeClient(new WebChromeClient());
        pdfView.setWebViewClient(new CustomWebViewClient());

        pdfView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Every script call made by this class goes through this object, so it must exist before
        // any public method is used.
        jsInterface = new WebAppInterface(pdfView, mapping, values);
        jsInterface.setWebAppListener(new PageWebAppListener());

        pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pdfView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Rendering is paused on detach and resumed here, but only once the script is
                // callable.
                if (canEvaluateJS()) jsInterface.callJavascript("resumeRender();");

                // When the HTML has finished but state is still below LOADED, the script is asked
                // directly; only a result of true, in any letter case, triggers onPageLoaded, and
                // errors are ignored.
                if (documentContentLoaded && pageState.compareTo(PageState.LOADED) < 0) {
                    jsInterface.callForResult("isPageLoaded()", new AsyncHandler<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (Boolean.parseBoolean(result)) onPageLoaded();
                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
                }

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (canEvaluateJS()) jsInterface.callJavascript("pauseRender();");
            }
        });

        pixelDensity = pageView.getContext().getResources().getDisplayMetrics().density;
    }


    /**
     * Both conditions are needed because the WebView's onPageFinished and the script's
     * document-loaded callback can arrive in either order.
     */
    private boolean canEvaluateJS() {
        return documentContentLoaded && pageState.compareTo(PageState.LOADED) >= 0;
    }

    private String getStateStringForRestore(List<PdfField> items) {
        // A null list gives an empty string, while an empty list gives [].
        if (items == null) return "";
        JsonArray itemsList = new JsonArray();
        for (PdfField item : items) {
            // Each field is serialized with toJson(true) and added to one JSON array.
            itemsList.add(item.toJson(true));
        }

        return itemsList.toString();
    }

    private class CustomWebViewClient extends WebViewClient {

        CustomWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.d("onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.d("onPageFinished");
            // Only marks the HTML as loaded; the page becomes usable once the script also reports
            // the document loaded.
            documentContentLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            Timber.d("onRenderProcessGone");
            // Returning false tells the platform the renderer loss is not handled here, so its
            // default handling applies.
            return false;
        }
    }

    public void setSelected() {
        // Takes no field and does not change selection; it only calls the WebView's
        // fixJBWebViewVisibility.
        this.pdfView.fixJBWebViewVisibility();
    }

    private void onPageLoaded() {
        Timber.d("Page loaded:" + pageNumber);
        // Listeners hear LOADED before queued tasks run.
        setPageState(PageState.LOADED);
        Iterator<Runnable> iterator = afterPageLoaded.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }

        // Layout and overlay updates are posted, so they happen on the UI thread after the current
        // callback returns.
        pageView.post(new Runnable() {
            @Override
            public void run() {
                pageView.requestLayout();
            }
        });


        loadingOverlay.post(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Load and scale events update this page, while field events go to globalListener, which must
     * be set before the script makes those calls.
     */
    private class PageWebAppListener implements WebAppInterface.WebAppListener {

        @Override
        public void requestValue(PdfField item) {
            globalListener.requestValue(item);
        }

        @Override
        public void newFieldRequest(int x, int y) {
            globalListener.newFieldRequest(x, y);
        }

        /**
         * Progress, page size, PDF info and password callbacks are ignored here.
         */
        @Override
        public void renderProgress(int totalSteps, int step) {
        }

        @Override
        public void onDocumentLoaded() {
            onPageLoaded();
        }

        @Override
        public void pageSizeChanged(int pageNumber, float oldWidth, float oldHeight, float newWidth, float newHeight) {
        }

        @Override
        public void scaleChanged(float minScale, float currentScale, float maxScale) {
            pageScale = currentScale;
            PdfPageView.this.minScale = minScale;
            PdfPageView.this.maxScale = maxScale;
            if (pageListener != null) pageListener.pageScaleChanged(PdfPageView.this);
            // Example: with min 1.0 and current 1.5 the gap is 0.5, so the horizontal scrollbar
            // shows; with current 1.005 the gap is 0.005 and it is hidden.
            pdfView.setHorizontalScrollBarEnabled(Math.abs(currentScale - minScale) > 0.01); //Show scrollbar on zoomed mode only
            pdfView.requestLayout();
        }

        @Override
        public String pathRequested() {
            return globalListener.pathRequested();
        }

        @Override
        public void setCurrentField(PdfField field) {
            globalListener.setCurrentField(field);
        }

        @Override
        public void reportPdfInfo(PdfInfo info) {


        }

        @Override
        public void reportError(String error) {
            globalListener.reportError(error);
        }

        @Override
        public void fieldAdded(PdfField item) {
            globalListener.fieldAdded(item);
        }

        @Override
        public void reportFieldChanged(boolean fieldChanged, PdfField item) {
            // Only real changes are forwarded, so the flag passed on is always true.
            if (fieldChanged) {
                globalListener.reportFieldChanged(fieldChanged, item);
            }
        }

        @Override
        public void stateRestored() {
            // Sets STATE_RESTORED directly.
            setPageState(PageState.STATE_RESTORED);
        }

        @Override
        public void requestPassword(String input) {

        }

        @Override
        public void interactionWithField(boolean interacted) {
            isInteractedWithField = interacted;
            // The flag is also stored as a view tag under key -1, and the WebView stops acting as
            // a scroll container while interacted is true.
            pdfView.setTag(-1, interacted);

            pdfView.setScrollContainer(!interacted);
        }

    }

    /**
     * LOADED and every state after it are treated as loaded by the compareTo checks.
     */
    public enum PageState {
        NOT_LOADED, LOADING_STARTED, LOADED, STATE_RESTORING_STARTED, STATE_RESTORED
    }

    public interface PageListener {
        /**
         * Called on every setPageState, including repeats of the same state.
         */
        void pageStateChanged(PdfPageView source);

        void pageScaleChanged(PdfPageView source);
    }

}
