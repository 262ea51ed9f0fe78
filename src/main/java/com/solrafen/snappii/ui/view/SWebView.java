/*
 * Shows web content for a browser control, loading what the latest value supplies or, failing
 * that, what the control supplies, each time setValue is called.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

/**
 * A web page: the HTML or URL of its value (a server's answer), else its control's.
 */
public class SWebView extends WebView implements BaseSView<SValue> {

    private final BrowserButton control;
    private SValue value;

    public SWebView(Context context, BrowserButton control) {
        super(context);
        this.control = control;
        getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside this view instead of being handed to a browser app.
        setWebViewClient(new WebViewClient());
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        SWebViewValue page = value instanceof SWebViewValue ? (SWebViewValue) value : null;
        // HTML and URL fall back separately and HTML wins: a value with only a URL, on a control
        // that has HTML, loads the control's HTML.
        String html = page != null && page.getHtml() != null ? page.getHtml() : control.getHtml();
        String url = page != null && page.getUrl() != null ? page.getUrl() : control.getUrl();
        if (html != null) {
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (url != null) {
            loadUrl(url);
        }
    }
}
