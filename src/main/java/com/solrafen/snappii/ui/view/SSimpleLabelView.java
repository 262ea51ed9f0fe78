/*
 * A text view showing its value's text. A Label control also sets its own color, size and
 * alignment.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.values.SValue;

/**
 * Shows a text: a label's, the value of the field it is bound to, or a calculated field's result.
 */
public class SSimpleLabelView extends AppCompatTextView implements BaseSView<SValue> {

    private SValue value;

    public SSimpleLabelView(Context context, SnappiiButton control) {
        super(context);
        // The theme's foreground color is applied first; a Label then overrides it with its own
        // color.
        setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
        setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()));
        if (control instanceof Label) {
            Label label = (Label) control;
            setTextColor(label.getColor());
            // The font size is taken in scaled pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) label.getFontSize());
            // "center" centers the text horizontally and "right" aligns it to the end; any other
            // alignment keeps the default gravity.
            if ("center".equals(label.getTextAlignment())) {
                setGravity(Gravity.CENTER_HORIZONTAL);
            } else if ("right".equals(label.getTextAlignment())) {
                setGravity(Gravity.END);
            }
        }
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // A null value shows no text.
        setText(value == null ? "" : value.getTextValue());
    }
}
