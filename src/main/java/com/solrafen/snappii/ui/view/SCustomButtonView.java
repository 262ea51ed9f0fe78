/*
 * A button that forwards taps to whatever SButtonListener it was given, and that answers activity
 * results for its own control id. A result carrying an "image_uri" extra is shared as a PNG file.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SValue;

import java.io.File;

/**
 * A button; its action is decided by the form that holds it. A drawing button's drawing is
 * offered to share when it comes back.
 */
public class SCustomButtonView extends AppCompatButton implements BaseSView<SValue>, SClickable, WaitActivityResult {

    private SValue value;
    private SButtonListener clickListener;

    public SCustomButtonView(Context context, SnappiiButton control) {
        super(context);
        // The label is shown when set; otherwise the title is shown.
        setText(control.getLabel() != null ? control.getLabel() : control.getTitle());
        setOnClickListener(v -> {
            // With no listener set, a tap does nothing; the listener's boolean answer is not used.
            if (clickListener != null) {
                clickListener.onSButtonClick(this);
            }
        });
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        String drawing = bundle.getData() == null ? null : bundle.getData().getStringExtra("image_uri");
        // A result is handled only when it was started for this control id, came back with
        // RESULT_OK and has the path extra; any other result returns false and is left alone.
        if (!bundle.getControlId().equals(getControlId()) || bundle.getResultCode() != Activity.RESULT_OK || drawing == null) {
            return false;
        }
        // The extra is read as a file path, and the file is offered to share as "image/png".
        FileUtils.share(getContext(), new File(drawing), "image/png");
        return true;
    }
}
