package com.solrafen.snappii.config.controls;

/**
 * A control that can be placed on a PDF form's page.
 */
public interface PdfControl {

    /**
     * Where the control sits on the PDF page; null when it is not on the page.
     */
    SnappiiFrame getPdfFrame();
}
