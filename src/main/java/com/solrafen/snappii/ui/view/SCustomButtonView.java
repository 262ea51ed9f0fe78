package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.values.SValue;

/**
 * A button; its action is decided by the form that holds it.
 */
public class SCustomButtonView extends AppCompatButton implements BaseSView<SValue>, SClickable {

    private SValue value;
    private SButtonListener clickListener;

    public SCustomButtonView(Context context, SnappiiButton control) {
        super(context);
        setText(control.getLabel() != null ? control.getLabel() : control.getTitle());
        setOnClickListener(v -> {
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
}
