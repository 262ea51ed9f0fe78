package com.solrafen.snappii.ui.view.PDFForms;

import com.solrafen.snappii.ui.view.PDFForms.Security.PermissionsHandler;

 class PdfViewer$21$1
  implements PermissionsHandler.Callback {

  @Override
  public void allow() {
    {
      listener.pdfViewer.post(new PdfViewer$21$1$1(this));
    }
  }

  final PdfViewer$21 listener;

  final PdfInfo pdfInfo;

    PdfViewer$21$1(final PdfViewer$21 listener, final PdfInfo pdfInfo) {
    super();
      this.listener = listener;
    this.pdfInfo = pdfInfo;
  }
}
