package com.solrafen.snappii.ui.view.PDFForms;

 class PdfViewer$21$1$1
  implements Runnable {

  PdfViewer$21$1$1(final PdfViewer$21$1 callback) {
    super();
    this.callback = callback;
  }

  @Override
  public void run() {
    {
      callback.listener.pdfViewer.removeView(callback.listener.webView);
      callback.listener.pdfViewer.onDocumentPreLoaded(callback.pdfInfo);
    }
  }

  final PdfViewer$21$1 callback;
}
