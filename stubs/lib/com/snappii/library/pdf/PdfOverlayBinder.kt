// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the binder
// that ties an overlay to the app's view of the same field, copying values both ways.
package com.snappii.library.pdf

abstract class PdfOverlayBinder<T> {

    /**
     * Copies the app's value and state into the overlay.
     */
    abstract fun syncOverlay()

    /**
     * The user changed the overlay's value (typed text, a check): the binder hands it to the app.
     */
    open fun onOverlayValueChanged(value: T?) {
    }

    /**
     * The user clicked a clickable overlay (text, text button, dropdown, image).
     */
    open fun onOverlayClicked() {
    }
}
