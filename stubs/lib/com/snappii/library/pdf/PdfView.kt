// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the page
// view. Rendering the page is a renderer's job, so the page is a plain white placeholder of the
// page's size, scaled to fit the view; the overlays are real views placed by their frames (PDF
// page units, y from the top) at the same scale.
package com.snappii.library.pdf

import android.content.Context
import android.graphics.Color
import android.util.SizeF
import android.view.ViewGroup
import com.snappii.library.pdf.overlay.PdfOverlay
import java.io.InputStream
import kotlin.math.min
import kotlin.math.roundToInt

class PdfView internal constructor(context: Context) : ViewGroup(context) {

    private val overlays = ArrayList<PdfOverlay<*>>()
    private var page: SizeF? = null
    private var scale = 0f

    init {
        setBackgroundColor(Color.WHITE)
    }

    internal fun loadPage(input: InputStream, pageNum: Int) {
        page = PdfPageSize.read(input, pageNum)
        requestLayout()
    }

    internal fun <T> addOverlay(overlay: PdfOverlay<T>, binder: PdfOverlayBinder<T>) {
        overlays.add(overlay)
        addView(overlay.attach(context, binder, scale))
    }

    /**
     * Places the overlays again at their frames, with the values they hold.
     */
    internal fun redraw() {
        requestLayout()
        invalidate()
    }

    /**
     * Drops the page; nothing shows until a page is loaded again.
     */
    fun recycle() {
        page = null
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val page = page
        val newScale = if (page == null) 0f else {
            val byWidth = MeasureSpec.getSize(widthMeasureSpec) / page.width
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) byWidth
            else min(byWidth, MeasureSpec.getSize(heightMeasureSpec) / page.height)
        }
        if (newScale != scale) {
            scale = newScale
            overlays.forEach { it.rescale(scale) }
        }
        overlays.forEach { it.view?.measure(exactly(it.frameWidth), exactly(it.frameHeight)) }
        setMeasuredDimension(((page?.width ?: 0f) * scale).roundToInt(), ((page?.height ?: 0f) * scale).roundToInt())
    }

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec((size * scale).roundToInt(), MeasureSpec.EXACTLY)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        overlays.forEach {
            val x = (it.frameX * scale).roundToInt()
            val y = (it.frameY * scale).roundToInt()
            it.view?.run { layout(x, y, x + measuredWidth, y + measuredHeight) }
        }
    }
}
