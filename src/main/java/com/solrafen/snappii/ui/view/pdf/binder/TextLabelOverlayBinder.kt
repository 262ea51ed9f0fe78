/*
 * Syncs a simple label view onto a text PDF overlay by running the inherited sync first and then
 * taking the font size from the label's control config.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.TextPdfOverlay
import com.solrafen.snappii.config.controls.AdvancedLabel
import com.solrafen.snappii.config.controls.Label
import com.solrafen.snappii.config.controls.SnappiiButton
import com.solrafen.snappii.getControlById
import com.solrafen.snappii.ui.view.SSimpleLabelView
import com.solrafen.snappii.values.SValue

class TextLabelOverlayBinder(private val labelView: SSimpleLabelView, private val textPdfOverlay: TextPdfOverlay) :
    ClickableOverlayBinder<SValue>(labelView, textPdfOverlay) {
    override fun syncOverlay() {
        super.syncOverlay()
        val control = getControlById(labelView) as SnappiiButton?
        if (control is Label) {
            // Plain labels store an integer size and advanced labels a theme size; any other
            // control, or none, leaves the overlay's font size unchanged.
            textPdfOverlay.setFontSize(control.fontSize.toFloat())
        }
        else if (control is AdvancedLabel) {
            textPdfOverlay.setFontSize(control.textLabelTheme.fontSize)
        }
    }
}
