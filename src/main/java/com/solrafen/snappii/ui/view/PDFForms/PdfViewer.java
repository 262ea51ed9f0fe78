package com.solrafen.snappii.ui.view.PDFForms;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.values.SPdfFormValue;

/**
 * Shows a PDF document in a web view.
 */
public class PdfViewer extends FrameLayout implements BaseSView<SPdfFormValue> {

    private final WebView webView;
    private SPdfFormValue value;

    public PdfViewer(Context context, PDFViewerControl control) {
        super(context);
        webView = new WebView(context);
        addView(webView);
        if (control.getUrl() != null) {
            webView.loadUrl(control.getUrl());
        }
    }

    public void clear(boolean initiatedByUser) {
        if (value != null) {
            value.getPdfFormFields().clear();
        }
    }

    public void reset(boolean initiatedByUser) {
        clear(initiatedByUser);
    }

    @Override
    public SPdfFormValue getValue() {
        return value;
    }

    @Override
    public void setValue(SPdfFormValue value) {
        this.value = value;
    }
}
