/*
 * Lays out chart legend entries, each a colour swatch and a label, as a grid of at most
 * maxColumnCount columns filled row by row, and scrolls the grid in both directions when it is
 * bigger than the view. onMeasure resets the cached arrays and derives the column and row counts.
 * It then measures every child once to get each column's natural width, fits those widths into the
 * space available, and measures again at the fitted widths to get each row's height. onLayout
 * places children using those arrays. The content size kept in mWidthMeasure and mHeightMeasure
 * bounds scrolling, which a gesture detector drives through an OverScroller that computeScroll
 * applies. Without hasCenter the width is capped at a fifth of the screen; with it, the height is
 * cut to the first maxRowCount rows.
 */
package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.List;

class SChartLegendView extends ViewGroup {

    /**
     * One legend entry: the swatch colour and the label text.
     */
    public static class LegendItem {
        public LegendItem(int color, String lable) {
            this.color = color;
            this.lable = lable;
        }

        private int color;
        private String lable;

        public int getColor() {
            return color;
        }

        public String getLable() {
            return lable;
        }
    }

    boolean hasCenter = false;
    private boolean needScroll = false;
    private int columnCount;
    private int mWidthMeasure;
    /**
     * Integer.MIN_VALUE marks the count as unset between invalidateValues and
     * calculateColumnAndRowCount.
     */
    private int rowCount = Integer.MIN_VALUE;
    private int mHeightMeasure;
    private int viewWidth;
    private int viewHeight;

    /**
     * With the default of 1 the legend is a single column.
     */
    private int maxColumnCount = 1;
    private int maxRowCount = 1;

    private int scrollPositionX;
    private int scrollPositionY;

    /**
     * Spacing added to each child's measured size; getMargin uses rowSpec horizontally and
     * columnSpec vertically.
     */
    private int columnSpec = 0;
    private int rowSpec = 0;
    /**
     * originalMeasurementsWidth holds the natural width of each column, calculateMeasurementsWidth
     * the width after fitting, and originalMeasurementsHeight the height of each row.
     */
    public int[] originalMeasurementsWidth;
    public int[] calculateMeasurementsWidth; // доступная ширина

    public int[] originalMeasurementsHeight;
    /**
     * Static, so the value set by the last constructed legend (4dp in pixels) is shared by all
     * instances.
     */
    private static int paddingDp = 0;


    private OverScroller overScroller;
    private GestureDetectorCompat gestureDetector;

    public SChartLegendView(Context context) {
        this(context, null);
    }

    public SChartLegendView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.chartLegendViewStyle);
    }

    public SChartLegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Initial values
        columnCount = 1;
        gestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        overScroller = new OverScroller(getContext());

        setFocusable(true);
        setWillNotDraw(false);
        paddingDp = Utils.getPixelsFromDp(getContext(), 4);
    }

    public void setLegendItems(List<LegendItem> legendItems) {
        // An empty list returns early, so the entries already shown are kept rather than cleared.
        if(legendItems.isEmpty()){
            return;
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int resBg = ViewUtils.getSelectableBackgroundResId(getContext());
        for(LegendItem item: legendItems){
            // Inflated with attachToRoot false so the layout's params are read, then added
            // explicitly below.
            LinearLayout parent = (LinearLayout)inflater.inflate(R.layout.chart_legend_item, this, false);
            TextView value = parent.findViewById(R.id.legend_value);
            LinearLayout color = parent.findViewById(R.id.legend_color);
            parent.setGravity(Gravity.CENTER_VERTICAL);
            parent.setBackgroundResource(resBg);
            parent.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);

            value.setTextColor(SnappiiApplication.getAppTheme().getListHeaderColor());
            value.setText(item.getLable());
            value.setTypeface(StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme().getGlobalFont(), "Verdana"));

            color.setBackgroundColor(item.getColor());
            addView(parent);
        }
    }

    public void setCustomBackground(int color) {
        // A rounded rectangle with a 6dp corner radius, filled with the given colour.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(Utils.getPixelsFromDp(getContext(), 6));
        ViewUtils.setBackgroundDrawable(this, gradientDrawable);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the content is taller than the view, the parent is told not to steal drags so they
        // scroll the legend. This view itself still intercepts only as the base class does.
        if (needScroll) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewUtils.processInnerScroll(this, event);
        // onDown returns true, so the detector claims the gesture and later scroll and fling
        // events keep arriving.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller runs, each frame copies its position and scrolls there. Once it
        // stops, springBack pulls a position outside 0..max back into range.
        if (overScroller.computeScrollOffset()) {
            scrollPositionX = overScroller.getCurrX();
            scrollPositionY = overScroller.getCurrY();
            scrollTo(scrollPositionX, scrollPositionY);
        } else {
            overScroller.springBack(scrollPositionX, scrollPositionY, 0, getMaxHorizontal(), 0, getMaxVertical());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // This compares the measured content height with the view height.
        needScroll = (mHeightMeasure > viewHeight);
    }

    /**
     * Zero when the content is narrower than the view.
     */
    private int getMaxHorizontal() {
        return Math.max(0, mWidthMeasure - viewWidth);
    }

    /**
     * Zero when the content fits; for example, content 300 tall in a 200-tall view can scroll by
     * 100.
     */
    private int getMaxVertical() {
        return Math.max(0, mHeightMeasure - viewHeight);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return viewHeight;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mHeightMeasure;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            overScroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            overScroller.forceFinished(true);
            // Velocity follows the finger while the scroll position moves the opposite way, hence
            // the negation; the fling is bounded by the current maxima.
            overScroller.fling(scrollPositionX, scrollPositionY, (int) -velocityX, (int) -velocityY, 0, getMaxHorizontal(), 0, getMaxVertical());
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            overScroller.forceFinished(true);
            int deltaX = (int) distanceX;
            int deltaY = (int) distanceY;
            // The distance is the previous touch point minus the current one, so adding it moves
            // the content with the finger.
            int currentX = scrollPositionX + deltaX;
            int currentY = scrollPositionY + deltaY;

            // An overshoot is cut off so the target lands on the edge. From 10 with distance -25
            // the target is -15, delta becomes -10, and the scroll ends at 0. With max 100, from
            // 90 with distance 20, the excess of 10 is removed and it ends at 100.
            if (currentX < 0) {
                deltaX -= currentX;
            } else if (currentX > getMaxHorizontal()) {
                currentX = currentX - getMaxHorizontal();
                deltaX -= currentX;
            }

            if (currentY < 0) {
                deltaY -= currentY;
            } else if (currentY > getMaxVertical()) {
                currentY = currentY - getMaxVertical();
                deltaY -= currentY;
            }

            // A zero duration makes the move a jump that the next computeScroll applies.
            overScroller.startScroll(scrollPositionX, scrollPositionY, deltaX, deltaY, 0);
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            return true;
        }
    };


    /**
     * Measures the legend as a grid: the first pass records the widest child of
     * every column, the second pass measures children with the resulting column
     * widths and records the tallest child of every row.
     *
     * @param widthSpec  the horizontal space requirements as imposed by the parent
     * @param heightSpec the vertical space requirements as imposed by the parent
     */
    protected void onMeasure(int widthSpec, int heightSpec) {

        // Must come first: the arrays are nulled here and reallocated lazily at the new column and
        // row counts.
        invalidateValues();
        calculateColumnAndRowCount();

        if(!hasCenter){
            // The parent's width is replaced by at most 2/10 of the screen width; on a
            // 1080-pixel-wide screen that is AT_MOST 216.
            widthSpec = MeasureSpec.makeMeasureSpec((getResources().getDisplayMetrics().widthPixels * 2) / 10, MeasureSpec.AT_MOST);
        }

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int width;
        int height;

        int widthSansPadding = adjust(widthSpec, -hPadding);
        int heightSansPadding = adjust(heightSpec, -vPadding);
        // The first pass fills the natural column widths, getMaxWidthMeasure fits them and returns
        // their total, and the second pass measures at the fitted widths to get the row heights.
        measureChildrenWithMargins(widthSansPadding, heightSansPadding, true);
        width = getMaxWidthMeasure(widthSpec);
        measureChildrenWithMargins(widthSansPadding, heightSansPadding, false);
        height = calculateMaxRowHeight();
        // Add in the padding after we've measured the children
        width += hPadding;
        height += vPadding;
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        mWidthMeasure = width;
        mHeightMeasure = height;
        // A measure that leaves the size as it was brings no onSizeChanged, so the need to scroll
        // is judged here too.
        needScroll = (mHeightMeasure > viewHeight);

        int maxHeightView = getMaxHeightView();

        // The height is limited to the first maxRowCount rows; for example, three rows of 40 with
        // maxRowCount 2 give 80, less than the content, so needScroll becomes true once the view
        // is that tall.
        int heightGrid = hasCenter ? Math.min(maxHeightView, height) : height;

        setMeasuredDimension(resolveSize(width, widthSpec),
                resolveSize(heightGrid, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bot) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int offsetX = 0;
        int offsetY = paddingTop;
        for(int i=0;i<getChildCount();i++){
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int row = i / columnCount;
            int column = i % columnCount;
            if(column == 0){
                offsetX = paddingLeft;
            }else {
                offsetX += getCalculateColumnWidth()[column - 1];
            }

            int heightHelper = getRowHeight()[row];
            int maxWidth = offsetX + child.getMeasuredWidth();
            int maxHeight = offsetY + heightHelper;
            child.layout(offsetX, offsetY, maxWidth, maxHeight);

            if(column == columnCount - 1){
                offsetY = maxHeight;
            }
        }

    }

    /**
     * Utility to reduce an input spec by some value. This method takes into account
     * different measuring modes.
     *
     * @param measureSpec A measuring spec.
     * @param delta       A value to remove from the spec.
     * @return A measuring spec with a size reduced by the given delta.
     */
    static int adjust(int measureSpec, int delta) {
        // The delta is added to the packed spec and the size read back, while the mode comes from
        // the original; AT_MOST 500 with delta -20 becomes AT_MOST 480.
        return MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(measureSpec + delta),
                MeasureSpec.getMode(measureSpec));
    }

    /**
     * Measures all visible children. The first pass records the maximum width
     * of every column; the second pass measures children with the calculated
     * column widths and records the maximum height of every row.
     *
     * @param widthSpec    horizontal space requirements
     * @param heightSpec   vertical space requirements
     * @param firstPass pass first
     */
    private void measureChildrenWithMargins(int widthSpec, int heightSpec, boolean firstPass) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                continue;
            }
            int column = i % columnCount; // index of column
            ViewGroup.LayoutParams layoutParams = c.getLayoutParams();

            // The first pass lets each child size itself against the whole available width. The
            // second pass forces the column's fitted width.
            if (firstPass) {
                measureLegendChild(
                        c,
                        widthSpec,
                        heightSpec,
                        layoutParams.width,
                        layoutParams.height);

                recordMaxColumnWidth(column, getMeasurementIncludingMargin(c, true));

            } else {
                int row = i / columnCount; // index of rows
                int width = calculateMeasurementsWidth[column]; // width column

                measureLegendChild(
                        c,
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightSpec,
                        width,
                        layoutParams.height);

                recordMaxRowHeight(row, getMeasurementIncludingMargin(c, false));
            }
        }
    }

    private void measureLegendChild(View child, int parentWidthSpec, int parentHeightSpec, int childWidth, int childHeight) {

        // The margin is passed as padding, so getChildMeasureSpec takes it from the space offered
        // to the child.
        int childWidthMeasureSpec = getChildMeasureSpec(
                parentWidthSpec,
                getMargin(true),
                childWidth);
        int childHeightMeasureSpec = getChildMeasureSpec(
                parentHeightSpec,
                getMargin(false),
                childHeight);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }


    private void calculateColumnAndRowCount(){
        int children = getChildCount();
        // Columns are the smaller of the child count and maxColumnCount, and rows round up. For
        // example, 7 children with a maximum of 3 give 3 columns and 3 rows. With no children,
        // both counts become 1.
        int columns = children < maxColumnCount ? children : maxColumnCount;
        columnCount = columns;
        if (columns != 0) {
            int r = children % columns;
            rowCount = children / columns;
            if (r > 0) {
                rowCount++;
            }
        } else {
            columnCount = 1;
            rowCount = 1;
        }
    }


    private int getMaxWidthMeasure(int widthSpec) {
        int widthViews = calculateMaxColumnWidth();
        int sizeHelper;
        // UNSPECIFIED allows up to the natural total, so nothing shrinks. AT_MOST caps the total
        // at the spec size. EXACTLY asks the total to equal the spec size.
        switch (MeasureSpec.getMode(widthSpec)) {
            // No constraints
            case MeasureSpec.UNSPECIFIED:
                return getMeasure(0, widthViews);
            // Calculate width to fit into specified maximum
            case MeasureSpec.AT_MOST:
                sizeHelper = MeasureSpec.getSize(widthSpec);
                return getMeasure(0, sizeHelper);
            // A concrete value was specified
            case MeasureSpec.EXACTLY:
                sizeHelper = MeasureSpec.getSize(widthSpec);
                return getMeasure(sizeHelper, sizeHelper);
            default:
                return 0;
        }
    }


    private void copyMeasurementsWidthArray(){
        // Cloned so that later changes to the fitted widths leave the natural widths intact.
        calculateMeasurementsWidth = originalMeasurementsWidth.clone();
    }

    /**
     * Keeps the natural widths when their total lies between width and maxWidth; otherwise
     * redistributes them over maxWidth. Returns the sum of the fitted widths.
     */
    private int getMeasure(int width, int maxWidth) {
        int maxColumnWidth = calculateMaxColumnWidth();
        if (width <= maxColumnWidth && maxColumnWidth <= maxWidth) {
            copyMeasurementsWidthArray();
        } else {
            recalculateMaxColumnWidth(maxWidth);
        }
        return getCalculateWidth();
    }


    private void recalculateMaxColumnWidth(int maxWidth){
        // Each column's fair share is maxWidth / columnCount. Columns narrower than that keep
        // their width, and the rest split what remains equally. With maxWidth 300 and widths 50,
        // 200, 150, the share is 100, so 50 stays and the other two get (300-50)/2 = 125 each.
        int maxColumnWidthSmall = maxWidth / columnCount;
        int sum = 0;
        int count = 0;
        for(int i = 0; i< originalMeasurementsWidth.length;i++){
            if(originalMeasurementsWidth[i] < maxColumnWidthSmall){
                getCalculateColumnWidth()[i] = originalMeasurementsWidth[i];
                sum += getCalculateColumnWidth()[i];
                ++count;
            }
        }

        if (count == columnCount) {
            // Every column is narrower than its share and keeps its width.
            return;
        }
        int widthColumn = (maxWidth - sum) /(columnCount - count);

        for(int i=0;i<originalMeasurementsWidth.length;i++){
            // A column exactly equal to the share takes a part of the rest as the wider ones do.
            if(originalMeasurementsWidth[i] >= maxColumnWidthSmall){
                getCalculateColumnWidth()[i] = widthColumn;
            }
        }

    }




    private int getCalculateWidth() {
        // Starts from index 0 without a check; the arrays always have at least one slot because
        // columnCount is at least 1.
        int sum = calculateMeasurementsWidth[0];
        for (int i = 1; i < calculateMeasurementsWidth.length; i++) {
            sum += calculateMeasurementsWidth[i];
        }
        return sum;
    }

    private int calculateMaxRowHeight(){
        // Index 0 goes through getRowHeight so the array exists even if no child recorded a
        // height.
        int sum = getRowHeight()[0];
        for(int i=1;i<originalMeasurementsHeight.length;i++){
            sum += originalMeasurementsHeight[i];
        }
        return sum;
    }

    public int calculateMaxColumnWidth(){
        // The natural total width of all columns, read through getColumnWidth for the same reason.
        int sum = getColumnWidth()[0];
        for(int i=1;i<originalMeasurementsWidth.length;i++){
            sum += originalMeasurementsWidth[i];
        }
        return sum;
    }

    private void recordMaxRowHeight(int row, int height) {
        // Keeps the largest value seen, so a row is as tall as its tallest child and a column as
        // wide as its widest.
        int oldHeight = getRowHeight()[row];
        getRowHeight()[row] = Math.max(oldHeight, height);
    }

    private void recordMaxColumnWidth(int column, int width) {
        int oldWidth = getColumnWidth()[column];
        getColumnWidth()[column] = Math.max(oldWidth, width);
    }

    // Measured size of the child plus the spacing; gone children take no space
    final int getMeasurementIncludingMargin(View c, boolean horizontal) {
        if (c.getVisibility() == GONE) {
            return 0;
        }
        int margin = getMargin(horizontal);
        int m = getMeasurement(c, horizontal);
        return m + margin;
    }

    private int getMeasurement(View c, boolean horizontal) {
        return horizontal ? c.getMeasuredWidth() : c.getMeasuredHeight();
    }

    private int getMargin(boolean horizontal) {
        return horizontal ? rowSpec : columnSpec;
    }

    public int[] getRowHeight() {
        // Allocated at the current rowCount, so it must follow calculateColumnAndRowCount: after
        // invalidateValues, rowCount is Integer.MIN_VALUE and cannot size an array.
        if(originalMeasurementsHeight == null) {
            originalMeasurementsHeight = new int[rowCount];
        }
        return originalMeasurementsHeight;
    }

    public int[] getColumnWidth() {
        if(originalMeasurementsWidth == null) {
            originalMeasurementsWidth=new int[columnCount];
        }
        return originalMeasurementsWidth;
    }

    public int[] getCalculateColumnWidth(){
        if(calculateMeasurementsWidth == null) {
            this.calculateMeasurementsWidth = new int[columnCount];
        }
        return this.calculateMeasurementsWidth;
    }



    private void invalidateValues() {
        needScroll = false;
        originalMeasurementsHeight = null;
        originalMeasurementsWidth = null;
        calculateMeasurementsWidth = null;
        rowCount = Integer.MIN_VALUE;
    }

    /**
     * Neither setter requests a layout; a new limit is used at the next measure.
     */
    public void setMaxColumnCount(int count){
        this.maxColumnCount = count;
    }

    public void setMaxRowCount(int count){
        this.maxRowCount = count;
    }

    public void setHasCenter(boolean hasCenter) {
        this.hasCenter = hasCenter;
    }

    private int getMaxHeightView(){
        int heightMax = 0;
        // Sums the heights of the first maxRowCount rows, stopping early when there are fewer
        // rows.
        for(int i=0; i < maxRowCount;i++){
            if(i >= originalMeasurementsHeight.length)
                break;
            heightMax += originalMeasurementsHeight[i];
        }
        return heightMax;
    }
}
