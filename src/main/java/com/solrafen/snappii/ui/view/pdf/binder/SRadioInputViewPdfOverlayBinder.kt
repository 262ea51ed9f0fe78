package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.RadioPdfOverlay
import com.solrafen.snappii.ui.view.SRadioInputView

/**
 * A radio button's choice on a radio of the PDF page, both ways.
 */
class SRadioInputViewPdfOverlayBinder(private val view: SRadioInputView, private val overlay: RadioPdfOverlay) :
    SPdfOverlayBinder<Boolean>(view.controlId) {

    override fun syncOverlay() {
        overlay.isEnabled = view.isViewEnabled
        overlay.isVisible = view.isVisible
        overlay.value = view.isChecked
    }

    override fun onOverlayValueChanged(value: Boolean?) {
        // Only a check is passed on. An overlay turning false never unchecks the view.
        if (value == true) {
            view.isChecked = true
        }
    }
}
