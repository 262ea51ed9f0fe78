/*
 * Checks MaskTextWatcher.format on an editable. Each '#' in the mask takes a letter or digit, and
 * every other mask character is written in. format() runs the watcher on a builder that carries
 * the given filters and returns the text. It also asserts that the number of filters is unchanged
 * afterwards.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskTextWatcherTest {

    private static String format(String mask, String text, InputFilter... filters) {
        SpannableStringBuilder editable = new SpannableStringBuilder(text);
        editable.setFilters(filters);
        new MaskTextWatcher(mask).format(editable);
        assertEquals(filters.length, editable.getFilters().length);
        return editable.toString();
    }

    @Test
    public void hashesTakeLettersAndDigitsAndOtherMaskCharactersAreWritten() {
        assertEquals("(5", format("(###) ###-####", "5"));
        // '!' and the space are dropped, and the typed '-' fills the mask's own '-' without being
        // counted twice.
        assertEquals("AB-12", format("##-##", "A!B-1 2"));
        assertEquals("", format("##-##", ""));
    }

    @Test
    public void typedMaskCharactersCountOnceAndExtraInputAndFiltersAreLeftOut() {
        assertEquals("(555) 1", format("(###) ###-####", "(555) 1"));
        // Input beyond the mask's last '#' is cut off, so "12-3456" keeps only "12-34".
        assertEquals("12-34", format("##-##", "12-3456"));
        // A LengthFilter(3) would stop at 3 characters. The full 14-character result, together
        // with the filter count checked in format(), shows that formatting writes past the filters
        // and leaves them set.
        assertEquals("(555) 123-4567", format("(###) ###-####", "5551234567", new InputFilter.LengthFilter(3)));
    }
}
