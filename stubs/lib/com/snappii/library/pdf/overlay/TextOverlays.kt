// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the overlays
// that show their value as text: static text, text button and dropdown (clicks go to the binder)
// and the text input (typing goes to the binder). Text without a set font size fits the frame.
package com.snappii.library.pdf.overlay

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.math.min

abstract class TextViewPdfOverlay internal constructor(private val make: (Context) -> TextView) :
    PdfOverlay<String>() {

    /** In PDF units; 0 fits the text to the frame's height. */
    internal var fontSize = 0f

    override fun createView(context: Context): View = make(context).apply {
        setPadding(0, 0, 0, 0)
        includeFontPadding = false
    }

    override fun show(view: View) {
        val textView = view as TextView
        if (textView.text.toString() != (value ?: "")) textView.text = value
        val size = if (fontSize > 0) fontSize else min(frameHeight * 0.7f, 12f)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale)
    }
}

class TextPdfOverlay : TextViewPdfOverlay(::TextView) {
    override val clickable = true

    fun setFontSize(size: Float) {
        fontSize = size
        refresh()
    }
}

class TextButtonPdfOverlay : TextViewPdfOverlay(::Button) {
    override val clickable = true
}

/**
 * Shows the chosen values; the choosing is the app's, on a click.
 */
class DropdownPdfOverlay : TextViewPdfOverlay({
    TextView(it).apply {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(FIELD_COLOR)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0)
    }
}) {
    override val clickable = true
}

class TextInputPdfOverlay : TextViewPdfOverlay(::EditText) {
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var gravity = Gravity.START or Gravity.CENTER_VERTICAL

    /** Formats the text as the user types, e.g. a phone number. */
    var formatter: TextWatcher? = null
        set(value) {
            val editText = view as EditText?
            field?.let { editText?.removeTextChangedListener(it) }
            value?.let { editText?.addTextChangedListener(it) }
            field = value
        }

    fun setInputType(inputType: Int) {
        this.inputType = inputType
        refresh()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        refresh()
    }

    override fun createView(context: Context): View = (super.createView(context) as EditText).apply {
        setBackgroundColor(FIELD_COLOR)
        formatter?.let { addTextChangedListener(it) }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                changedByUser(s.toString())
            }
        })
    }

    override fun show(view: View) {
        val editText = view as EditText
        if (editText.inputType != inputType) editText.inputType = inputType
        editText.gravity = gravity
        super.show(view)
    }
}
