package com.solrafen.snappii.config.controls;

/**
 * How a field of a PDF document takes its value from the app's data; the viewer's pages hold them
 * by field name.
 */
public class PdfFormDataMapping {
}
