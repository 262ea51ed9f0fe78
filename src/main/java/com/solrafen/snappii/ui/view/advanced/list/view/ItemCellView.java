package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solrafen.snappii.SnappiiApplication;

/**
 * The view of one cell; a size given (in the config's canvas units, 0 for none) fixes its width
 * or height.
 */
public class ItemCellView extends FrameLayout {

    public ItemCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellViewWidth(int width) {
        // Zero or less leaves the layout's size as it is.
        if (width > 0) {
            getLayoutParams().width = toPixels(getContext(), width);
        }
    }

    public void setCellViewHeight(int height) {
        if (height > 0) {
            getLayoutParams().height = toPixels(getContext(), height);
        }
    }

    /**
     * Canvas units to pixels: the canvas spans the screen's width.
     */
    public static int toPixels(Context context, int units) {
        // Multiplied before dividing. For example, 100 units on a 320-wide canvas at 1080 pixels
        // give 337.
        return (int) (units * context.getResources().getDisplayMetrics().widthPixels
                / SnappiiApplication.getConfig().getCanvasSettings().getWidth());
    }
}
