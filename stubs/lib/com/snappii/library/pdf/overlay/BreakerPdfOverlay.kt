// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the section
// breaker overlay, a horizontal line across the middle of its frame; it has no value.
package com.snappii.library.pdf.overlay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

class BreakerPdfOverlay : PdfOverlay<Unit>() {

    override fun createView(context: Context): View = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.LINE
            setStroke(2, Color.DKGRAY)
        }
    }

    override fun show(view: View) {
    }
}
