/*
 * Overlay layer drawn over a list cell. It adds a custom highlight drawable state that its
 * background can react to, and can move its checkbox to the left or right edge.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oreilly_build.oreilly_build.R;

public class OverlayItemView extends RelativeLayout {

    private final static int[] STATE_HIGHLIGHT = new int[]{R.attr.state_highlight};
    private boolean isHighlight = false;
    private View checkbox;

    public OverlayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverlayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so there is room to merge the highlight state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isHighlight) {
            mergeDrawableStates(drawableState, STATE_HIGHLIGHT);
        }
        return drawableState;
    }

    public void setHighlight(boolean highlight) {
        this.isHighlight = highlight;
        // refreshDrawableState re-runs onCreateDrawableState, so state-based drawables pick up the
        // new highlight at once.
        refreshDrawableState();
    }

    public void setCheckboxPosition(int position) {
        // The checkbox lookup is cached after the first successful find.
        if (checkbox == null) {
            checkbox = findViewById(R.id.checkbox);
        }
        if (checkbox == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = checkbox.getLayoutParams();
        // Only RelativeLayout parameters can take the alignment rules. With any other kind, the
        // position is left unchanged.
        if (layoutParams == null || !(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        final int ALIGN_RIGHT = 1;
        // Only 1 means right. Any other value, such as 0, aligns the checkbox left.
        boolean alignRightNotLeft = position == ALIGN_RIGHT;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        // Both sides are cleared first, so a rule from an earlier call cannot remain and conflict
        // with the new one.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(alignRightNotLeft ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        // Start and end rules are set to match on newer platforms, so layout-direction-aware rules
        // agree with left and right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            params.addRule(alignRightNotLeft ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_START);
        }
        checkbox.setLayoutParams(layoutParams);
    }
}
