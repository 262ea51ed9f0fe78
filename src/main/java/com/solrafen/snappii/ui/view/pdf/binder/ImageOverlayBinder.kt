/*
 * Copies a plain image view's value onto an image PDF overlay: an empty value clears the overlay
 * image, and a filled value with no path of its own uses the matching button control's configured
 * image URL.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.controls.SnappiiButton
import com.solrafen.snappii.ui.view.SImageView

class ImageOverlayBinder(private val formView: SImageView, private val pdfOverlay: ImagePdfOverlay) :
    SPdfOverlayBinder<String>(formView.controlId) {

    override fun syncOverlay() {
        val value = formView.value
        var path: String? = null
        if (!value.isEmpty) {
            path = value.path
                ?: (SnappiiApplication.config?.getControlById(controlId) as SnappiiButton?)?.imageUrl
        }
        pdfOverlay.value = path
    }
}
