// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the PDF form
// view, holding the page view (a placeholder of the page's size, no rendering) with the overlays
// that show form values over the page.
package com.snappii.library.pdf

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.snappii.library.pdf.overlay.PdfOverlay
import java.io.InputStream

open class PdfFormView(context: Context) : FrameLayout(context) {

    val pdfView = PdfView(context)

    init {
        addView(pdfView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Shows page [pageNum] (from 0) of the PDF read from [input]; throws when the data is not a PDF
     * or has no such page.
     */
    fun loadPage(input: InputStream, pageNum: Int) = pdfView.loadPage(input, pageNum)

    /**
     * Puts [overlay] on the page at its frame; the user's changes and clicks on it go to [binder].
     */
    fun <T> addOverlay(overlay: PdfOverlay<T>, binder: PdfOverlayBinder<T>) = pdfView.addOverlay(overlay, binder)

    fun redraw() = pdfView.redraw()
}

/**
 * Shows or hides (gone) the view; a null view is left alone.
 */
fun View?.setVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}
