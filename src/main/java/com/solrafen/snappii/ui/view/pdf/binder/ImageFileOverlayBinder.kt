package com.solrafen.snappii.ui.view.pdf.binder

import android.util.Log
import com.oreilly_build.oreilly_build.R
import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.controls.CodeInput
import com.solrafen.snappii.config.controls.SnappiiButton
import com.solrafen.snappii.getControlById
import com.solrafen.snappii.ui.view.SAudioInputView
import com.solrafen.snappii.ui.view.SCodeInputView
import com.solrafen.snappii.ui.view.SDocumentInputView
import com.solrafen.snappii.ui.view.SImageInputView
import com.solrafen.snappii.ui.view.SLocationInputView
import com.solrafen.snappii.ui.view.SVideoInputView
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.values.SDocumentValue
import com.solrafen.snappii.values.SFileValue
import com.solrafen.snappii.values.SVideoValue

class ImageFileOverlayBinder(formView: SView<SFileValue>,
                             private val imagePdfOverlay: ImagePdfOverlay) :
    ClickableOverlayBinder<SFileValue>(formView, imagePdfOverlay) {

    override fun syncOverlay() {
        val value = formView.value
        // Stays null when no branch sets it, for example an empty value in the fallback branch, so
        // the overlay then gets no image.
        var uri: String? = null
        // Remains empty unless an audio, video or document view holds a value; code, image and
        // location views never get a caption.
        var description = ""
        when (formView) {
            is SAudioInputView -> {
                if (value.isEmpty) {
                    uri = "drawable://${R.drawable.pdf_audio_empty}"
                }
                else {
                    if (value.path.isHttpUrl()) {
                        description = value.path
                    } else {
                        description = formView.context.resources.getString(R.string.pdfLinkedFile, "audio")
                    }
                    // Audio has no thumbnail, so any filled audio value shows the same generic
                    // audio icon whatever its caption.
                    uri = "drawable://${R.drawable.pdf_audio}"
                }
            }
            is SVideoInputView -> {
                if (value.isEmpty) {
                    uri = "drawable://${R.drawable.pdf_video_empty}"
                }
                else {
                    // A video value with no thumbnail falls back to the same empty-video drawable
                    // used when nothing is recorded.
                    uri = (value as? SVideoValue)?.thumbnail ?: "drawable://${R.drawable.pdf_video_empty}"
                    if (value.path.isHttpUrl()) {
                        description = value.path
                    } else {
                        description = formView.context.resources.getString(R.string.pdfLinkedFile, "video")
                    }
                }
            }
            is SCodeInputView -> {
                // The QR flag only picks the empty placeholder; a missing control or a non-QR
                // control leads to the bar code image.
                val isQrCode = (getControlById(formView) as CodeInput?)?.isQRCode == true
                if (value.isEmpty) {
                    uri = if (isQrCode) "drawable://${R.drawable.pdf_qr_code_empty}" else "drawable://${R.drawable.pdf_bar_code_empty}"
                }
                else {
                    uri = value.path
                }
            }
            is SImageInputView -> {
                if (value.isEmpty) {
                    // A type of 2 selects the drawing placeholder, and every other type gets the
                    // photo placeholder.
                    uri = if (formView.type == 2)
                        "drawable://${R.drawable.pdf_drawing_empty}"
                    else
                        "drawable://${R.drawable.pdf_photo_empty}"
                }
                else {
                    uri = value.path
                }
            }
            is SLocationInputView -> {
                if (value.isEmpty) {
                    uri = "drawable://${R.drawable.pdf_location_empty}"
                }
                else {
                    uri = value.path
                }
            }
            is SDocumentInputView -> {
                if (value.isEmpty) {
                    uri = "drawable://${formView.emptyDrawableRes}"
                }
                else {
                    // Shows the document's preview image when one exists, otherwise the view's own
                    // empty drawable even though a file is attached.
                    uri = (value as? SDocumentValue)?.previewPath
                    if (uri == null) {
                        uri = "drawable://${formView.emptyDrawableRes}"
                    }
                    if (value.path.isHttpUrl()) {
                        description = value.path
                    } else {
                        description = formView.context.resources.getString(R.string.pdfLinkedFile, "document")
                    }
                }
            }
            else -> {
                if (!value.isEmpty) {
                    // When the value has no path, the image URL of the matching button control in
                    // the app config is used instead.
                    uri = value.path
                        ?: (SnappiiApplication.config?.getControlById(controlId) as SnappiiButton?)?.imageUrl
                }
            }
        }

        Log.d("PDF", "$uri $description")

        // The flags are copied on every sync, so hiding or disabling the form view hides or
        // disables the overlay at the next call.
        imagePdfOverlay.isEnabled = formView.isViewEnabled
        imagePdfOverlay.isVisible = formView.isVisible
        imagePdfOverlay.description = description
        imagePdfOverlay.value = uri
    }

    private fun String?.isHttpUrl() = this?.startsWith("http") ?: false
}
