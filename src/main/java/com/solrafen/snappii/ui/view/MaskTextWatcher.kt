/*
 * Reformats an editable's whole text to follow the mask on every change: each '#' in the mask
 * takes the next letter or digit of the input and skips any other characters before it, while
 * every other mask character is copied as a literal. afterTextChanged runs format once per change.
 */
package com.solrafen.snappii.ui.view

import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.TextWatcher

class MaskTextWatcher(private val mask: String) : TextWatcher {

    private var selfChange: Boolean = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Editable.replace in format fires this watcher again synchronously, and the flag makes
        // that nested call return at once.
        if (selfChange) return

        selfChange = true
        format(s)
        selfChange = false
    }

    fun format(text: Editable) {
        //disable internal filters (e.g. input length filter)
        val filters = text.filters
        // Editable.replace runs the text's InputFilters, which could cut or reject the inserted
        // literals, so they are cleared here and restored at the end.
        text.filters = arrayOf<InputFilter>()

        //process text
        val buff = StringBuilder()
        val symbols = text.toMutableList()

        // Formatting stops once input runs out, so a literal appears only when typed input reaches
        // it: with mask "###-##", "12345" becomes "123-45", "123-4" stays "123-4", "123" stays
        // "123", and "12345678" loses everything past "123-45".
        for (maskChar in mask) {
            if (symbols.isEmpty()) {
                break
            }

            var curChar = symbols[0]
            if ('#' == maskChar) {
                if (!Character.isLetterOrDigit(curChar)) {
                    val iterator = symbols.iterator()

                    while (iterator.hasNext()) {
                        curChar = iterator.next()
                        if (Character.isLetterOrDigit(curChar)) {
                            break
                        }
                        iterator.remove()
                    }
                }
                if (symbols.isNotEmpty()) {
                    buff.append(curChar)
                    symbols.removeAt(0)
                }
            } else {
                buff.append(maskChar)
                // A typed character equal to the literal is consumed; otherwise the literal is
                // inserted and the character waits for the next mask position.
                if (maskChar == curChar) {
                    symbols.removeAt(0)
                }
            }
        }

        //replace full input
        val textLength = text.length
        val buffLength = buff.length
        text.replace(0, textLength, buff, 0, buffLength)
        if (buffLength < textLength) {
            //fix cursor
            Selection.setSelection(text, buffLength)
        }

        //restore internal filters
        text.filters = filters
    }

}
