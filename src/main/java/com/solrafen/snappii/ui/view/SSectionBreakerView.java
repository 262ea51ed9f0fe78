/*
 * A plain view painted in the theme's foreground color; its value is only stored and changes
 * nothing on screen.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SValue;

/**
 * A line that separates two parts of a page.
 */
public class SSectionBreakerView extends View implements BaseSView<SValue> {

    private SValue value;

    public SSectionBreakerView(Context context) {
        super(context);
        setBackgroundColor(SnappiiApplication.getAppTheme().getForegroundColor());
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }
}
