/*
 * Shows one page of a PDF template and lays interactive overlays over it, one per form control.
 * loadPage fetches the PDF into a cached file on the io scheduler, or reuses an existing file,
 * then loads the page on the main thread while a lazily created progress bar is shown. bind picks
 * an overlay and binder from the view's type, positions the overlay from the control's PDF frame
 * and records the binder under the control id for getBinder. recycle disposes any pending load
 * before releasing the page view.
 */
package com.solrafen.snappii.ui.view.pdf

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.oreilly_build.oreilly_build.R
import com.snappii.library.pdf.PdfFormView
import com.snappii.library.pdf.PdfOverlayBinder
import com.snappii.library.pdf.overlay.BreakerPdfOverlay
import com.snappii.library.pdf.overlay.CheckboxPdfOverlay
import com.snappii.library.pdf.overlay.DropdownPdfOverlay
import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.snappii.library.pdf.overlay.PdfOverlay
import com.snappii.library.pdf.overlay.RadioPdfOverlay
import com.snappii.library.pdf.overlay.StaticImagePdfOverlay
import com.snappii.library.pdf.overlay.TextButtonPdfOverlay
import com.snappii.library.pdf.overlay.TextInputPdfOverlay
import com.snappii.library.pdf.overlay.TextPdfOverlay
import com.snappii.library.pdf.setVisible
import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.config.controls.PdfControl
import com.solrafen.snappii.config.controls.PdfForm
import com.solrafen.snappii.config.controls.SnappiiFrame
import com.solrafen.snappii.network.AsyncFileDownloader
import com.solrafen.snappii.network.HttpClientFactory
import com.solrafen.snappii.storage.InternalStorageProvider
import com.solrafen.snappii.ui.view.SBooleanInputView
import com.solrafen.snappii.ui.view.SImageView
import com.solrafen.snappii.ui.view.SMultiChoiceView
import com.solrafen.snappii.ui.view.SRadioInputView
import com.solrafen.snappii.ui.view.SSectionBreakerView
import com.solrafen.snappii.ui.view.SSimpleLabelView
import com.solrafen.snappii.ui.view.STextInputView
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.ui.view.pdf.binder.BreakerOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.ClickableOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.ImageFileOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.ImageOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.SBooleanInputViewPdfOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.SRadioInputViewPdfOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.TextLabelOverlayBinder
import com.solrafen.snappii.ui.view.pdf.binder.TextPdfOverlayBinder
import com.solrafen.snappii.ui.view.styled.ImageIconInputView
import com.solrafen.snappii.values.SFileValue
import com.solrafen.snappii.values.SValue
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.apache.commons.lang3.StringUtils
import java.io.File
import java.io.FileInputStream

class SnappiiPdfFormView(context: Context) : PdfFormView(context) {

    /**
     * Binders keyed by control id, filled by bind; a repeated id replaces the earlier binder.
     */
    private val binders: MutableMap<String, PdfOverlayBinder<*>> = LinkedHashMap()
    /**
     * The single in-flight load, replaced by each loadPage call and disposed by recycle.
     */
    private var pdfLoadSubscription: Disposable? = null

    private var progressView: View? = null

    fun loadPage(url: String, pageNum: Int) {
        // Only the latest subscription is kept, so an earlier load still running is disposed first.
        pdfLoadSubscription?.dispose()
        pdfLoadSubscription = Observable.just(url)
            .subscribeOn(Schedulers.io())
            .flatMap { pdfUrl ->
                val appStorage = InternalStorageProvider.getInstance().appStorage
                val file = appStorage.downloads().newCachedFile(url, 2)
                val result: Observable<Pair<String, File>>? =
                    if (file == null) null else {
                        // Runs on the io scheduler, so the progress view is created and shown on
                        // the main thread, before the result that hides it.
                        AndroidSchedulers.mainThread().scheduleDirect { showProgress() }
                        if (!file.exists()) {
                            // A missing file is downloaded first; an existing one is passed on
                            // without downloading.
                            AsyncFileDownloader.download(pdfUrl, file, HttpClientFactory.createHttpClient())
                        } else Observable.just(Pair(pdfUrl, file))
                    }
                // With no cached file the empty stream just completes: no page is loaded, no
                // progress bar was shown, and nothing is logged.
                result ?: Observable.empty()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (_, downloadedFile: File) ->
                    try {
                        // The stream is opened straight from the cached file and handed to the
                        // loadPage overload that takes a stream and the requested page number.
                        loadPage(FileInputStream(downloadedFile), pageNum)
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, e.message, e)
                        Toast.makeText(context, "Can't show PDF file", Toast.LENGTH_LONG).show()
                        try {
                            // A file that cannot be shown is deleted; a failure to delete is only
                            // logged.
                            downloadedFile.delete()
                        } catch (e2: Exception) {
                            Log.e(LOG_TAG, e2.message, e2)
                        }
                    }

                    // The progress bar is hidden after a successful load and after a failed one
                    // alike; download errors go to the error callback below, which also hides it.
                    hideProgress()
                }, { error ->
                    hideProgress()
                    Log.e("Pdf loading", error.message, error)
                }
            )
    }

    fun showProgress() {
        if (progressView == null) {
            // Created on first use only and added centered at a size from dimension resources;
            // later calls just make it visible again.
            progressView = ProgressBar(context)
            val width = context.resources.getDimensionPixelSize(R.dimen.pdf_form_progress_width)
            val height = context.resources.getDimensionPixelSize(R.dimen.pdf_form_progress_height)
            addView(progressView, FrameLayout.LayoutParams(width, height, Gravity.CENTER))
        }
        progressView.setVisible(true)
    }

    fun hideProgress() {
        progressView.setVisible(false)
    }

    fun recycle() {
        pdfLoadSubscription?.let {
            // Disposing first keeps a pending load from delivering its file to the page after it
            // is recycled.
            if (!it.isDisposed) it.dispose()
        }
        pdfView.recycle()
    }

    fun bind(sView: SView<SValue>, control: PdfControl): PdfOverlayBinder<*> {
        // The control must also be a Control, or this cast throws ClassCastException; its
        // controlId keys the stored binder.
        val id = (control as Control).controlId
        val binder: PdfOverlayBinder<*>
        // Branches are tried in order and the first matching type wins; every branch sets the
        // overlay's position from control.getPdfFrame() before addOverlay.
        when (sView) {
            is STextInputView -> {
                val overlay = TextInputPdfOverlay()
                overlay.setInputType(sView.inputType)
                overlay.setGravity(sView.gravity)
                overlay.setFrame(control.getPdfFrame())
                binder = TextPdfOverlayBinder(sView, overlay)
                // Only the text-input binder gets afterCreate, and it runs before the overlay is
                // added.
                binder.afterCreate()
                addOverlay(overlay, binder)
            }
            is SBooleanInputView -> {
                val overlay = CheckboxPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = SBooleanInputViewPdfOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            is SRadioInputView -> {
                val overlay = RadioPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = SRadioInputViewPdfOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            is ImageIconInputView -> {
                val overlay = ImagePdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                // An icon view holding a file value shows its image through
                // ImageFileOverlayBinder; any other value gets a clickable overlay.
                if (sView.getValue() is SFileValue) {
                    binder = ImageFileOverlayBinder(sView, overlay)
                    addOverlay(overlay, binder)
                } else {
                    binder = ClickableOverlayBinder(sView, overlay)
                    addOverlay(overlay, binder)
                }
            }
            is SImageView -> {
                val overlay = StaticImagePdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = ImageOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            is SMultiChoiceView -> {
                val overlay = DropdownPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = ClickableOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            is SSectionBreakerView -> {
                val overlay = BreakerPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = BreakerOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            is SSimpleLabelView -> {
                val overlay = TextPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = TextLabelOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
            else -> {
                // Any view type not matched above falls back to a text-button overlay with a
                // clickable binder.
                val overlay = TextButtonPdfOverlay()
                overlay.setFrame(control.getPdfFrame())
                binder = ClickableOverlayBinder(sView, overlay)
                addOverlay(overlay, binder)
            }
        }
        // put replaces the binder for a reused id, while the earlier overlay stays added by its
        // own addOverlay call.
        binders.put(id, binder)
        return binder
    }

    fun getBinder(controlId: String): PdfOverlayBinder<*>? {
        return binders[controlId]
    }

    companion object {
        private const val LOG_TAG = "SnappiiPdfFormView"
    }

}

fun PdfOverlay<*>.setFrame(frame: SnappiiFrame) {
    // Each coordinate goes through toInt, so a fractional value such as 12.8 is cut to 12 rather
    // than rounded.
    setX(frame.getLeft().toInt())
    setY(frame.getTop().toInt())
    setWidth(frame.getWidth().toInt())
    setHeight(frame.getHeight().toInt())
}

fun Control.canDisplayAsPdfForm(): Boolean {
    if (this is PdfForm) {
        // isNotBlank is false for a null, empty or whitespace-only template, so such a form is not
        // shown as PDF; any control that is not a PdfForm also gives false.
        return this.isViewAsPdf && StringUtils.isNotBlank(this.pdfTemplate)
    }
    return false
}
