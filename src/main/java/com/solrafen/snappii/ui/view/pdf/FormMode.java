package com.solrafen.snappii.ui.view.pdf;

/**
 * Whether a PDF form shows its inputs as a form or over its PDF pages.
 */
public enum FormMode {
    /**
     * FORM shows the inputs as views; PDF draws them over the pages.
     */
    PDF, FORM
}
