package com.solrafen.snappii.ui.view.PDFForms;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a PDF page.
 */
public class PdfWebView extends WebView {

    /**
     * The (Context, AttributeSet) constructor is the one a layout file uses to inflate the view.
     */
    public PdfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Jelly Bean's web view could stay blank when its page came into view until drawn again; later
     * ones draw, so this only asks for a drawing.
     */
    public void fixJBWebViewVisibility() {
        invalidate();
    }
}
