/*
 * Shows a PDF through web views in two stages. A hidden, zero-sized web view loads the document
 * URL first. When its script reports the document's info, SecurityHandlersFactory picks a handler
 * from the fill-forms flag. Only once that handler allows does the hidden view go and the pager
 * get an adapter with one page view per document page. Every page shares one listener that writes
 * changed field values into the current SPdfFormValue by field name; pages made before setValue
 * start from an empty map of their own.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.ui.view.PDFForms.Security.PermissionsHandler;
import com.solrafen.snappii.ui.view.PDFForms.Security.SecurityHandlersFactory;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SPdfFormValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Shows a PDF document in web views, a page each, through the server's viewer page at the
 * document's URL: a first, hidden view reads the document's info and permissions, then the pages
 * load with their page number. The values of the document's form fields are the view's value.
 */
public class PdfViewer extends FrameLayout implements BaseSView<SPdfFormValue> {

    /**
     * The document URL from the control; when it is null nothing is loaded and the pager never
     * gets an adapter, so the view stays empty.
     */
    private final String docUrl;
    private final ViewPager pager;
    /**
     * Page views the pager currently holds, added in instantiateItem and dropped in destroyItem;
     * clear and reset reach only these.
     */
    private final List<PdfPageView> pages = new ArrayList<>();
    /**
     * The hidden view, kept so a password typed later can be handed to its script.
     */
    private WebView preloadView;
    private SPdfFormValue value;

    public PdfViewer(Context context, PDFViewerControl control) {
        super(context);
        docUrl = control.getUrl();
        pager = new ViewPager(context);
        addView(pager);
        if (docUrl != null) {
            preload();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void preload() {
        final WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Listener for messages from the preload JavaScript interface
        new PreloadJsInterface(webView).setWebAppListener(new PreloadJsInterface.WebAppListener() {
            @Override
            public String pathRequested() {
                return docUrl;
            }

            @Override
            public void reportPdfInfo(final PdfInfo pdfInfo) {
                Timber.d("PDF info loaded");
                final Context context = getContext();
                final PermissionsHandler handler = SecurityHandlersFactory.getPermissionsHandler(pdfInfo.permissions);
                // If the user declines the question the ASK handler puts, allow is never called:
                // the hidden view stays and the pager keeps no adapter.
                handler.execute(context, pdfInfo.permissions, new PermissionsHandler.Callback() {
                    @Override
                    public void allow() {
                        // Posted so that removing the hidden view and setting the adapter happen
                        // on this view's thread, whichever thread allow is called on.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                removeView(webView);
                                onDocumentPreLoaded(pdfInfo);
                            }
                        });
                    }
                });
            }

            @Override
            public void requestPassword(String callback) {
                PdfViewer.this.requestPassword(callback);
            }
        });
        preloadView = webView;
        // Attached with a zero-by-zero size so it takes no room on screen.
        addView(webView, new LayoutParams(0, 0));
        webView.loadUrl(docUrl);
    }

    /**
     * Asks the user for the document's password and gives it to the script's callback.
     */
    void requestPassword(final String callback) {
        // The dialog is built on this view's thread, whichever thread asked for it.
        post(() -> {
            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // OK quotes the typed text as a JavaScript string and calls the named function in the
            // hidden view; e.g. callback onPassword and text a"b give onPassword("a\"b");. Cancel
            // calls nothing, so the script gets no answer.
            new AlertDialog.Builder(getContext())
                    .setTitle(Utils.getLocalString("pdfPasswordTitle", "Password"))
                    .setView(input)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> preloadView.evaluateJavascript(
                            callback + "(" + JSONObject.quote(input.getText().toString()) + ");", null))
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                    .show();
        });
    }

    void onDocumentPreLoaded(final PdfInfo pdfInfo) {
        // An empty mapping shared by every page; nothing here fills it.
        final Map<String, PdfFormDataMapping> mapping = new HashMap<>();
        final WebAppInterface.WebAppListener listener = new WebAppInterface.WebAppListener() {
            @Override
            public String pathRequested() {
                return docUrl;
            }

            @Override
            public void reportError(String error) {
                Timber.e(error);
            }

            @Override
            public void reportFieldChanged(boolean fieldChanged, PdfField item) {
                // Changes reported before setValue are dropped. Afterwards each changed field's
                // value is stored under its name, a later change to the same name replacing the
                // earlier one, and notifyValueChanged is called.
                if (value != null) {
                    value.getPdfFormFields().put(item.name, item.value);
                    notifyValueChanged(value);
                }
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One adapter item per document page; zero pages leaves the pager empty.
                return pdfInfo.numPages;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets the value's own field map, so fields it prefills come from the
                // form value; without a value it gets a fresh empty map.
                Map<String, String> values = value != null ? value.getPdfFormFields() : new HashMap<>();
                // Positions count from 0 and page numbers from 1, so position 0 loads page 1.
                PdfPageView page = new PdfPageView(container, docUrl, position + 1, mapping, values);
                page.setWebAppListener(listener);
                container.addView(page.getPageView());
                // Listed before loading, so clear and reset also reach a page that is still
                // loading.
                pages.add(page);
                page.load();
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                PdfPageView page = (PdfPageView) object;
                container.removeView(page.getPageView());
                // Dropped from the list before it is destroyed, so clear and reset never reach a
                // destroyed page.
                pages.remove(page);
                page.destroy();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return ((PdfPageView) object).getPageView() == view;
            }
        });
    }

    public void clear(boolean initiatedByUser) {
        // Empties the stored field values and has each live page clear; pages made later start
        // from the emptied map.
        if (value != null) {
            value.getPdfFormFields().clear();
        }
        for (PdfPageView page : pages) {
            page.clear();
        }
    }

    public void reset(boolean initiatedByUser) {
        // Empties the values as clear does, but the live pages are reset instead of cleared.
        if (value != null) {
            value.getPdfFormFields().clear();
        }
        for (PdfPageView page : pages) {
            page.reset();
        }
    }

    @Override
    public SPdfFormValue getValue() {
        return value;
    }

    @Override
    public void setValue(SPdfFormValue value) {
        // Only stores the value. Pages already made keep the map they were given; only pages made
        // afterwards and later field changes use this one.
        this.value = value;
    }
}
