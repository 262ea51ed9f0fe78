/*
 * A checkable text cell for one calendar day that draws its own decorations: a translucent circle
 * behind the number for checked, range-checked or today states, and up to three small dots below
 * it for the day's event count. Each state setter stores a flag and invalidates, and onDraw picks
 * the circle colour from those flags. Calling multiselectionColors switches the palette and,
 * instead of dots, covers days that have events with a faded circle.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class MonthDayViewImpl extends CheckedTextView implements MonthDayView {
    private final int COLOR_EVENT_DOTS = 0xff00bcd4;

    /**
     * These three colours are mutable because multiselectionColors replaces them.
     */
    private int COLOR_CURRENT = 0x77ef5350;
    private int COLOR_SELECTED = 0x7700bcd4;
    private int COLOR_RANGE = 0x77ef5350;
    private final int COLOR_DISABLE_SELECTION = 0xC8ffcdcd;

    /**
     * Drawing flags kept apart from the base class's checked state; the setters below change them
     * and request a redraw.
     */
    private boolean isChecked = false;
    private boolean isRangeChecked = false;
    private boolean isCurrent = false;
    private Paint paint;
    private int dayNumber = 0;
    private int eventsCount = 0;
    private boolean isRangeSelection = false;

    public MonthDayViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init(){
        setGravity(Gravity.CENTER);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        setClickable(true);
        paint = new Paint();
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
        setDayNumber();
    }

    public void setEventCount(int count) {
        eventsCount = count;
        invalidate();
    }

    /**
     * Renders the stored number as the label text; the int overload calls this after storing the
     * number.
     */
    public void setDayNumber(){
        setText(dayNumber + "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the view's centre, so circles and dots are drawn around (0,0);
        // height here is half the view height.
        float height = this.getHeight()/2.0f;
        canvas.translate(this.getWidth()/2.0f, height);

        // Checked takes priority over current, so today's circle shows only when the day is not
        // selected; range-checked swaps in the range colour.
        if(isChecked){
            if(isRangeChecked) {
                addCircle(canvas, height, COLOR_RANGE);
            }
            else {
                addCircle(canvas, height, COLOR_SELECTED);
            }
        }
        else if(isCurrent){
            addCircle(canvas, height, COLOR_CURRENT);
        }
        if(isRangeSelection){
            drawDisabledRange(canvas, height, COLOR_DISABLE_SELECTION);
        }else {
            // The dot radius is an eighth of the half-height and the dot row sits at four fifths
            // of it below centre; for a 100px view, half-height 50 gives radius 6.25 at y = 40.
            drawEventsDots(canvas, height / 4 / 2, height - height / 5);
        }
    }

    private void drawDisabledRange(Canvas canvas, float height, int backgroundColor) {
        // Only days with at least one event get the faded circle.
        if(eventsCount > 0) {
            addCircle(canvas, height, backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the width of "00" in the current text paint; if two thirds of the height is
        // under half that width plus 30, the amount width + 30 − size is added to the height spec
        // before the base measure runs.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Rect bounds = new Rect();
        Paint textPaint = getPaint();
        textPaint.getTextBounds("00", 0, 2, bounds);
        int width = bounds.width();
        double size = height / 1.5f;
        if(size < ((width / 2) + 30)) {
            heightMeasureSpec += (width + 30 - size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDayChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    @Override
    public void setDayCheckedRange(boolean checked) {
        // The range flag is set first, so the redraw requested inside setDayChecked already sees
        // it.
        isRangeChecked = checked;
        setDayChecked(checked);
    }

    public void setDayAsCurrent(boolean current) {
        isCurrent = current;
        invalidate();
    }

    private void addCircle(Canvas canvas, float height, int color){
        paint.setColor(color);
        // The radius is two thirds of the half-height, so a 90px-tall cell gets a 30px circle.
        canvas.drawCircle(0, 0, height / 1.5f, paint);
    }

    private void drawEventsDots(Canvas canvas, float radius, float center) {
        paint.setColor(COLOR_EVENT_DOTS);
        // A count of 0 draws nothing, 1 draws a centred dot, 2 draws two dots each one radius plus
        // 1px from centre, and any other value, including counts above three, draws three dots
        // spaced 1.5 radius plus 5px apart.
        switch (eventsCount){
            case 0 : { break; }
            case 1 : { canvas.drawCircle(0, center, radius, paint); break; }
            case 2 : { canvas.drawCircle(-1*radius - 1, center, radius, paint); canvas.drawCircle(radius + 1, center, radius, paint); break; }
            case 3 :
                default:{ canvas.drawCircle(-1.5f*radius - 5, center, radius, paint); canvas.drawCircle(0, center, radius, paint); canvas.drawCircle(1.5f*radius + 5, center, radius, paint); break; }
        }
    }

    @Override
    public void multiselectionColors() {
        // This does not invalidate, so the new colours appear on the next redraw.
        COLOR_SELECTED = 0xC875b86a;
        COLOR_RANGE = 0x6675b86a;
        COLOR_CURRENT = 0x775eb7ef;

        isRangeSelection = true;
    }

    @Override
    public View getView() {
        return this;
    }
}
