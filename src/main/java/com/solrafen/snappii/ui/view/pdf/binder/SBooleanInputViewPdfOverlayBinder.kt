/*
 * Keeps a switch view and a PDF checkbox overlay in step: syncing copies enabled, visible and
 * checked state to the overlay, and an overlay change sets the switch.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.CheckboxPdfOverlay
import com.solrafen.snappii.ui.view.SBooleanInputView

/**
 * The switch's state on a checkbox of the PDF page, both ways.
 */
class SBooleanInputViewPdfOverlayBinder(private val view: SBooleanInputView, private val overlay: CheckboxPdfOverlay) :
    SPdfOverlayBinder<Boolean>(view.controlId) {

    override fun syncOverlay() {
        overlay.isEnabled = view.isViewEnabled
        overlay.isVisible = view.isVisible
        overlay.value = view.isChecked
    }

    override fun onOverlayValueChanged(value: Boolean?) {
        // A null overlay value unchecks the switch.
        view.isChecked = value == true
    }
}
