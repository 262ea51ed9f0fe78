// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the checkbox
// and the radio button overlays; the value is whether it is checked, and the user's check goes to
// the binder. A radio overlay is one choice of a group: unchecking the others is the app's.
package com.snappii.library.pdf.overlay

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton

abstract class CheckablePdfOverlay internal constructor(private val make: (Context) -> CompoundButton) :
    PdfOverlay<Boolean>() {

    override fun createView(context: Context): View = make(context).apply {
        setOnCheckedChangeListener { _, checked -> changedByUser(checked) }
    }

    override fun show(view: View) {
        (view as CompoundButton).isChecked = value == true
    }
}

class CheckboxPdfOverlay : CheckablePdfOverlay(::CheckBox)

class RadioPdfOverlay : CheckablePdfOverlay(::RadioButton)
