package com.solrafen.snappii.ui.view.PDFForms;

import android.content.Context;
import android.webkit.WebView;

import com.solrafen.snappii.ui.view.PDFForms.Security.PermissionsHandler;
import com.solrafen.snappii.ui.view.PDFForms.Security.SecurityHandlersFactory;

import timber.log.Timber;

/**
 * Listener for messages from the preload JavaScript interface
 */
class PdfViewer$21
implements PreloadJsInterface.WebAppListener {

    PdfViewer$21(final PdfViewer pdfViewer, final WebView webView) {
  super();
      this.pdfViewer = pdfViewer;
   this.webView = webView;
    }
  final PdfViewer pdfViewer;

   final WebView webView;

  @Override
  public String pathRequested() {
    return pdfViewer.filePath;
  }

  @Override
  public void reportPdfInfo(final PdfInfo pdfInfo) {
    Timber.d("PDF info loaded");
    final Context context = pdfViewer.getContext();
    final PermissionsHandler handler = SecurityHandlersFactory.getPermissionsHandler(pdfInfo.permissions);
    handler.execute(context, pdfInfo.permissions, new PdfViewer$21$1(this, pdfInfo));

  }

  @Override
  public void requestPassword(String callback) {
    pdfViewer.requestPassword(callback);
  }
}
