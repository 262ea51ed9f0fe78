/*
 * Mirrors a text input view into an editable text PDF overlay in both directions. syncOverlay
 * pushes the view's text out, formatting phone numbers on the way, and onOverlayValueChanged
 * writes overlay edits back into the view. afterCreate is called after construction to attach a
 * phone formatter to the overlay for phone fields.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import android.os.Build
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import com.snappii.library.pdf.overlay.TextInputPdfOverlay
import com.solrafen.snappii.config.controls.DataType
import com.solrafen.snappii.ui.view.STextInputView
import java.util.Locale

class TextPdfOverlayBinder(private val formView: STextInputView, private val overlay: TextInputPdfOverlay) :
    SPdfOverlayBinder<String>(formView.controlId) {

    override fun syncOverlay() {
        val textValue = formView.value.textValue
        if (formView.dataType == DataType.PHONE) {
            overlay.value = formatPhoneNumber(textValue)
        }
        else {
            overlay.value = textValue
        }
    }

    private fun formatPhoneNumber(number: String): String {
        // Strings of three characters or fewer, for example "911", pass through without
        // formatting.
        return if (number.length <= 3) {
            number
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Text that is not a phone number (null from formatNumber) is shown as typed.
            PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
        }
        else {
            // Before Lollipop only the overload without a country code exists.
            @Suppress("DEPRECATION")
            PhoneNumberUtils.formatNumber(number)
        }
    }

    /**
     * Text typed in the overlay goes into the form's input, which tells the form.
     */
    override fun onOverlayValueChanged(value: String?) {
        formView.setText(value)
    }

    fun afterCreate() {
        if (formView.dataType == DataType.PHONE) {
            // Each binder gets its own watcher, so digits typed into a phone field's overlay are
            // formatted as they are entered.
            overlay.formatter = PhoneNumberFormattingTextWatcher()
        }
    }
}
