// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the base of
// the overlays, the fields shown over the PDF page. An overlay holds its frame (PDF page units),
// value, enabled and visible state, and shows them in a real Android view that the page view
// places by the frame; the user's changes go to the overlay's binder.
package com.snappii.library.pdf.overlay

import android.content.Context
import android.view.View
import com.snappii.library.pdf.PdfOverlayBinder
import com.snappii.library.pdf.setVisible

/** The light tint of an input field on the page. */
internal const val FIELD_COLOR = 0x332266FF

abstract class PdfOverlay<T> {

    internal var frameX = 0
    internal var frameY = 0
    internal var frameWidth = 0
    internal var frameHeight = 0
    /** View pixels per PDF unit. */
    internal var scale = 0f
    internal var view: View? = null
    private var binder: PdfOverlayBinder<T>? = null
    private var showing = false

    var value: T? = null
        set(value) {
            field = value
            refresh()
        }
    var isEnabled = true
        set(value) {
            field = value
            refresh()
        }
    var isVisible = true
        set(value) {
            field = value
            refresh()
        }

    fun setX(x: Int) {
        frameX = x
    }

    fun setY(y: Int) {
        frameY = y
    }

    fun setWidth(width: Int) {
        frameWidth = width
    }

    fun setHeight(height: Int) {
        frameHeight = height
    }

    /** Whether a click on the overlay goes to the binder. */
    internal open val clickable = false

    internal abstract fun createView(context: Context): View

    /** Shows the overlay's value on its view. */
    internal abstract fun show(view: View)

    internal fun attach(context: Context, binder: PdfOverlayBinder<T>, scale: Float): View {
        this.binder = binder
        this.scale = scale
        val view = createView(context)
        if (clickable) view.setOnClickListener { binder.onOverlayClicked() }
        this.view = view
        refresh()
        return view
    }

    internal fun rescale(scale: Float) {
        this.scale = scale
        refresh()
    }

    protected fun refresh() {
        val view = view ?: return
        showing = true
        view.isEnabled = isEnabled
        view.setVisible(isVisible)
        show(view)
        showing = false
    }

    /**
     * The user changed the value on the view: the overlay keeps it and hands it to the binder.
     * Changes made by showing the value are not the user's.
     */
    protected fun changedByUser(newValue: T?) {
        if (showing || newValue == value) return
        value = newValue
        binder?.onOverlayValueChanged(newValue)
    }
}
