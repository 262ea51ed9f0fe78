package com.solrafen.snappii.ui.view.pdf.binder

import android.view.View
import com.snappii.library.pdf.overlay.PdfOverlay
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.values.SValue

/**
 * Shows a view's text on its overlay; a click on the overlay is a click on the view.
 */
open class ClickableOverlayBinder<T : SValue>(val formView: SView<T>, private val overlay: PdfOverlay<String>) :
    SPdfOverlayBinder<String>(formView.controlId) {

    override fun syncOverlay() {
        overlay.isEnabled = formView.isViewEnabled
        overlay.isVisible = formView.isVisible
        // Null when the view has no value.
        overlay.value = formView.value?.textValue
    }

    /**
     * The cast holds only for an SView that is an Android View; any other throws
     * ClassCastException.
     */
    override fun onOverlayClicked() {
        (formView as View).performClick()
    }
}
