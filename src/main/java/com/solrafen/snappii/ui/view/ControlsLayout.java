/*
 * Measures the children in the order they were added, in one pass. Each child's left, top, width
 * and height come first from its frame and then from its constraints, and the left and top are
 * stored in its LayoutParams. onLayout only reads those stored positions and the measured sizes,
 * so it relies on onMeasure having run first. A constraint on another control can see only
 * controls added earlier, because childSide searches only the indices before the current one.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.SnappiiFrame;

import java.util.List;

/**
 * Places its children as a page of controls: by frame (top, left, width, height on a canvas of
 * the config's width), scaled to its own width. A constraint sets one side from the page
 * ("parent"), from another control (by id; a hidden one gives its top as its bottom, so the
 * controls under it move up), from the view's own content height ("content"), or as a plain
 * number (no target); the value is added after the multiplier. A child with neither frame nor
 * constraints goes under the previous one, full width.
 */
public class ControlsLayout extends ViewGroup {

    /**
     * left and top are written by onMeasure. They are read by onLayout and by childSide when a
     * later child binds to this one.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        final String controlId;
        final SnappiiFrame frame;
        final List<Constraint> constraints;
        int left;
        int top;

        public LayoutParams(String controlId, SnappiiFrame frame, List<Constraint> constraints) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.controlId = controlId;
            this.frame = frame;
            this.constraints = constraints;
        }
    }

    private final double canvasWidth;
    private final boolean wrapHeight;

    public ControlsLayout(Context context, double canvasWidth, boolean wrapHeight) {
        super(context);
        this.canvasWidth = canvasWidth;
        this.wrapHeight = wrapHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Canvas units become pixels here. With a canvas of 320 and a width of 1080, scale is
        // 3.375, so a frame left of 10 becomes Math.round(33.75) = 34.
        float scale = (float) (width / canvasWidth);
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            SnappiiFrame frame = params.frame;
            int left = frame != null ? Math.round((float) frame.getLeft() * scale) : 0;
            // A frameless child starts under the lowest bottom so far, and only visible children
            // have pushed that bottom down.
            int top = frame != null ? Math.round((float) frame.getTop() * scale) : bottom;
            int childWidth = frame != null ? Math.round((float) frame.getWidth() * scale) : width;
            // A null height later becomes an UNSPECIFIED spec, so the child's own content decides
            // its height.
            Integer childHeight = frame != null ? Integer.valueOf(Math.round((float) frame.getHeight() * scale)) : null;
            if (params.constraints != null) {
                for (Constraint constraint : params.constraints) {
                    String target = constraint.getTargetId();
                    // A "content" HEIGHT drops any frame height, but a later HEIGHT constraint in
                    // the same list sets it again, so the order of the list matters.
                    if (constraint.getType() == Constraint.ConstraintType.HEIGHT && "content".equals(target)) {
                        childHeight = null;
                        continue;
                    }
                    // Base is in pixels. It is 0 with no target, and 0 for the page's LEFT, TOP
                    // and BOTTOM, so only the page's WIDTH gives a nonzero base.
                    int base = target == null ? 0 : "parent".equals(target) ? parentSide(constraint, width) : childSide(constraint, target, i);
                    // The base is only multiplied, but the value is scaled from canvas units. With
                    // a parent WIDTH, multiplier 0.5, value 10, width 1080 and scale 3.375, the
                    // result is 540 + 33.75, which rounds to 574.
                    int side = Math.round(base * constraint.getMultiplier() + constraint.getValue() * scale);
                    switch (constraint.getType()) {
                        case LEFT:
                            left = side;
                            break;
                        case TOP:
                            top = side;
                            break;
                        case WIDTH:
                            childWidth = side;
                            break;
                        // HEIGHT is the only type left for this branch.
                        default:
                            childHeight = side;
                            break;
                    }
                }
            }
            // Negative sizes from constraints are clamped to 0 before measuring.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), MeasureSpec.EXACTLY),
                    childHeight == null ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
            params.left = left;
            params.top = top;
            // GONE children are still measured and positioned, but they never extend the layout's
            // bottom.
            if (child.getVisibility() != GONE) {
                bottom = Math.max(bottom, top + child.getMeasuredHeight());
            }
        }
        // The 8 canvas units of bottom margin scale too, so at scale 3.375 this adds 27 px.
        int height = bottom + Math.round(8 * scale);
        // Without wrapHeight, an exact height from the parent is a minimum, so the page fills it
        // even when its controls end higher.
        if (!wrapHeight && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private static int parentSide(Constraint constraint, int width) {
        Constraint.BindedProperty property = constraint.getBindedProperty();
        return property == Constraint.BindedProperty.WIDTH ? width : 0;
    }

    /**
     * Only children before the index are searched. An unknown id or one added later yields 0, and
     * with duplicate ids the first match wins.
     */
    private int childSide(Constraint constraint, String targetId, int before) {
        for (int i = 0; i < before; i++) {
            View target = getChildAt(i);
            LayoutParams params = (LayoutParams) target.getLayoutParams();
            if (targetId.equals(params.controlId)) {
                switch (constraint.getBindedProperty()) {
                    case LEFT:
                        return params.left;
                    case TOP:
                        return params.top;
                    case BOTTOM:
                        // For a GONE target, bottom collapses to top, so a control bound to its
                        // BOTTOM moves up into its place.
                        return target.getVisibility() == GONE ? params.top : params.top + target.getMeasuredHeight();
                    // WIDTH is the only remaining case and reads the target's measured width.
                    default:
                        return target.getMeasuredWidth();
                }
            }
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Positions are relative to this view, so l and t are not needed.
            child.layout(params.left, params.top, params.left + child.getMeasuredWidth(), params.top + child.getMeasuredHeight());
        }
    }
}
