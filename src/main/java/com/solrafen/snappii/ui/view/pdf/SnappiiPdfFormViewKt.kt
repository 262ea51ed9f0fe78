@file:JvmName("SnappiiPdfFormViewKt")

package com.solrafen.snappii.ui.view.pdf

import com.snappii.library.pdf.overlay.PdfOverlay
import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.config.controls.PdfForm
import com.solrafen.snappii.config.controls.SnappiiFrame
import org.apache.commons.lang3.StringUtils

/**
 * Frame values are truncated toward zero, e.g. a left of 10.9 becomes x 10.
 */
fun PdfOverlay<*>.setFrame(frame: SnappiiFrame) {
    setX(frame.getLeft().toInt())
    setY(frame.getTop().toInt())
    setWidth(frame.getWidth().toInt())
    setHeight(frame.getHeight().toInt())
}

fun Control.canDisplayAsPdfForm(): Boolean {
    if (this is PdfForm) {
        // A blank template, including only whitespace, disables PDF display even if isViewAsPdf is
        // set.
        return this.isViewAsPdf && StringUtils.isNotBlank(this.pdfTemplate)
    }
    return false
}
