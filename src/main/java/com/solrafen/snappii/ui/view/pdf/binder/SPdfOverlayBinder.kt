package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.PdfOverlayBinder

/**
 * A binder of the overlay of one control of the form.
 */
abstract class SPdfOverlayBinder<T>(val controlId: String) : PdfOverlayBinder<T>()
