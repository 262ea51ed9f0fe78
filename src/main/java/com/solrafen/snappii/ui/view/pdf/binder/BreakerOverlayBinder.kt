/*
 * Copies the section breaker view's visibility onto its PDF overlay whenever the overlay is
 * synced; the binder carries no value.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.BreakerPdfOverlay
import com.solrafen.snappii.ui.view.SSectionBreakerView

class BreakerOverlayBinder(private val view: SSectionBreakerView, private val overlay: BreakerPdfOverlay) :
    SPdfOverlayBinder<Unit>(view.controlId) {

    override fun syncOverlay() {
        overlay.isVisible = view.isVisible
    }
}
