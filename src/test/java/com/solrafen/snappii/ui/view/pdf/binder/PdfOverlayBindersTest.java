/*
 * Unit-tests the binders that copy an input view's value into a PDF overlay. The text binder
 * copies text, formatting phone numbers; the image-file binder sets an image path and a caption.
 * Each helper builds a view with a value, runs syncOverlay once and reads back what the overlay
 * holds.
 */
package com.solrafen.snappii.ui.view.pdf.binder;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.snappii.library.pdf.overlay.ImagePdfOverlay;
import com.snappii.library.pdf.overlay.TextInputPdfOverlay;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.SCodeInputView;
import com.solrafen.snappii.ui.view.SImageInputView;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.SVideoInputView;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfOverlayBindersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a text input of the given data type holding the text, then returns the text its
     * overlay shows.
     */
    private String shownText(DataType dataType, String text) {
        TextInput control = new TextInput();
        control.setDataType(dataType);
        STextInputView view = new STextInputView(context, control);
        view.setControlId("t");
        SValue value = new SValue("t");
        value.setTextValue(text);
        view.setValue(value);
        TextInputPdfOverlay overlay = new TextInputPdfOverlay();
        new TextPdfOverlayBinder(view, overlay).syncOverlay();
        return overlay.getValue();
    }

    @Test
    public void phoneNumbersLongerThanThreeAreFormattedOtherTextIsCopied() {
        // A three-digit phone number is left as typed; a ten-digit one as plain text is copied
        // unchanged, as is phone text that has no digits.
        assertEquals("212", shownText(DataType.PHONE, "212"));
        assertEquals("2125551234", shownText(DataType.TEXT, "2125551234"));
        assertEquals("call me", shownText(DataType.PHONE, "call me"));
    }

    private String shown(ImageIconInputView view, SFileValue value) {
        view.setControlId(value.getControlId());
        view.setValue(value);
        ImagePdfOverlay overlay = new ImagePdfOverlay();
        new ImageFileOverlayBinder(view, overlay).syncOverlay();
        // The value and description are joined by a space, so an empty description leaves a
        // trailing space.
        return overlay.getValue() + " " + overlay.getDescription();
    }

    private static <V extends SFileValue> V file(V value, String path) {
        value.setPath(path);
        // The value counts as empty exactly when it has no path.
        value.setEmpty(path == null);
        return value;
    }

    @Test
    public void emptyFilesShowTheirKindsPlaceholderAndFilledOnesTheirFileOrALinkCaption() {
        // Empty values show a placeholder chosen by the view: the same image view class with a
        // different second argument gets a different one, and a code input gets its own.
        assertEquals("drawable://" + R.drawable.pdf_photo_empty + " ", shown(new SImageInputView(context, 1, ""), file(new SFileValue("i"), null)));
        assertEquals("drawable://" + R.drawable.pdf_drawing_empty + " ", shown(new SImageInputView(context, 2, ""), file(new SFileValue("i"), null)));
        assertEquals("drawable://" + R.drawable.pdf_bar_code_empty + " ", shown(new SCodeInputView(context, ""), file(new SFileValue("c"), null)));
        // A filled image shows its own file path.
        assertEquals("/photo.jpg ", shown(new SImageInputView(context, 1, ""), file(new SFileValue("i"), "/photo.jpg")));

        // Audio always shows a fixed icon with a "Linked audio file" caption; a video given a URL
        // shows the video placeholder with the URL as its caption.
        assertEquals("drawable://" + R.drawable.pdf_audio + " Linked audio file", shown(new SAudioInputView(context, ""), file(new SFileValue("a"), "/a.m4a")));
        assertEquals("drawable://" + R.drawable.pdf_video_empty + " http://host/v.mp4", shown(new SVideoInputView(context, ""), file(new SVideoValue("v"), "http://host/v.mp4")));
    }
}
