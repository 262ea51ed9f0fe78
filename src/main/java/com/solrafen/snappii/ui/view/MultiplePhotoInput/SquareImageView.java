/*
 * An ImageView cell that keeps itself square by sizing its width from its height and shows its
 * picture in grayscale while disabled. It can also add a custom required drawable state for its
 * background or selector. The adapter sets both flags through setEnabled and setRequired on every
 * bind.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrafen.snappii.ui.view.CustomViewStates;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {

    private boolean isRequired = false;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec for both dimensions makes the measured width equal the measured
        // height. For example, a row 120 px high gives 120x120 cells.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot leaves room for mergeDrawableStates to add the required state.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isRequired) {
            mergeDrawableStates(states, CustomViewStates.REQUIRED_STATE_SET);
        }
        return states;
    }

    public void setRequired(boolean isRequired) {
        if (this.isRequired == isRequired) {
            return;
        }
        this.isRequired = isRequired;
        // Rebuilds the drawable state so the cell shows the required state at once.
        refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skipping an unchanged flag avoids rebuilding the color filter on every rebind.
        if (enabled == isEnabled()) {
            return;
        }
        setImageEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Change color filter to change image state
     * @param enabled - flag that image is shown fill with color, otherwise only grayscale picture
     */
    private void setImageEnabled(boolean enabled){
        if (!enabled) {
            // A saturation of 0 turns each pixel into a gray of the same brightness, and
            // clearColorFilter below restores full color.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorFilter filter = new ColorMatrixColorFilter(matrix);
            setColorFilter(filter);
        } else {
            clearColorFilter();
        }
    }
}
