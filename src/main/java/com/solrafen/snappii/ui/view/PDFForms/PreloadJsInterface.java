/*
 * Exposes a small bridge to the viewer page's script under the name Android: it answers the
 * document path request and passes PDF info and password requests to an optional listener.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class PreloadJsInterface {
    private WebAppListener webAppListener;

    /**
     * The object is registered in the constructor, so the script can call it from pages loaded
     * into the WebView afterwards.
     */
    @SuppressLint("AddJavascriptInterface")
    PreloadJsInterface(WebView pdfView) {
        // register class containing methods to be exposed to JavaScript
        pdfView.addJavascriptInterface(this, "Android");
    }

    @JavascriptInterface
    public String getPdfPath() {
        // Without a listener the script receives an empty string.
        if (webAppListener != null) {
            return webAppListener.pathRequested();
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public boolean reportPdfInfo(String pdfInfoJson) {
        final PdfInfo info = PdfInfo.fromJson(pdfInfoJson);
        if (webAppListener != null) webAppListener.reportPdfInfo(info);
        // Returns true to the script when nothing is permitted; info is read even when no listener
        // is set.
        return !info.permissions.isAnythingPermitted();
    }

    @JavascriptInterface
    public void requestPassword(final String callback) {
        if (webAppListener != null) webAppListener.requestPassword(callback);
    }

    public void setWebAppListener(WebAppListener webAppListener) {
        this.webAppListener = webAppListener;
    }

    interface WebAppListener {
        void reportPdfInfo(PdfInfo info);

        String pathRequested();

        void requestPassword(String callback);
    }
}
