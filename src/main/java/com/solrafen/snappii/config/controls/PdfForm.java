package com.solrafen.snappii.config.controls;

/**
 * A form that can also be shown over its PDF template.
 */
public interface PdfForm {

    /**
     * True when the form is to be shown over its PDF template.
     */
    boolean isViewAsPdf();

    String getPdfTemplate();
}
