/*
 * Stacks a form view and a PDF view in one frame, with the form at child index 0 and the PDF view
 * at index 1 drawn above it, and offers scroll helpers that act on the form view only.
 */
package com.solrafen.snappii.ui.view.form

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView

class FormLayout(context: Context) : FrameLayout(context) {

    var formView: View? = null
        set(value) {
            field = value
            addView(value, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    var pdfView: SnappiiPdfFormView? = null
        set(value) {
            field = value
            // Index 1 needs a child already at index 0, so formView must be set before pdfView.
            addView(value, 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    fun refreshFormLayout() {
        (formView as? NestedScrollView)?.let { scrollView ->
            if (scrollView.childCount > 0) {
                scrollView.getChildAt(0).requestLayout()
            }
        }
    }

    fun getFormScrollY(): Int {
        // Only a NestedScrollView form reports its scroll position; any other form view, or none,
        // gives 0.
        return (formView as? NestedScrollView)?.scrollY ?: 0
    }

    fun scrollFormToY(y: Int) {
        (formView as? NestedScrollView)?.smoothScrollTo(0, y) ?: formView?.scrollTo(0, y)
    }

    fun jumpFormToY(y: Int) {
        (formView as? NestedScrollView)?.scrollTo(0, y) ?: formView?.scrollTo(0, y)
    }

}
