package com.solrafen.snappii.draw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.solrafen.snappii.imageloader.GlideApp;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page to draw on with a finger, over an optional image: each stroke keeps the brush colour and
 * width it was drawn with. Given a width and height, the page keeps their proportions, as large as
 * fits, centred on the background colour.
 */
public class DrawView extends FrameLayout {

    public static class Options {
        public int width;
        public int height;
        public int backgroundColor;
        public int foregroundColor;
        public int pageColor;
    }

    private final Options options;
    private final SignView signView;

    public DrawView(Context context, Options options) {
        super(context);
        this.options = options;
        setBackgroundColor(options.backgroundColor);
        signView = new SignView(context);
        signView.setBackgroundColor(options.pageColor);
        addView(signView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once the page has a fixed layout size, it keeps that size and this sizing is skipped.
        // The FrameLayout's Gravity.CENTER then centres the page.
        if (options.width > 0 && options.height > 0 && signView.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
            // Largest page with the given proportions. Example: 400x200 in a 1000x800 view gives
            // min(2.5, 4) = 2.5, a 1000x500 page.
            float scale = Math.min(getMeasuredWidth() / (float) options.width, getMeasuredHeight() / (float) options.height);
            signView.measure(MeasureSpec.makeMeasureSpec(Math.round(options.width * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(options.height * scale), MeasureSpec.EXACTLY));
        }
    }

    /**
     * The image under the drawing: a path on the device or a URL; none when blank.
     */
    public void setImageUrl(String url) {
        if (StringUtils.isNotBlank(url)) {
            GlideApp.with(this).load(url).into(signView);
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        signView.brush.setStrokeWidth(strokeWidth);
    }

    public float getStrokeWidth() {
        return signView.brush.getStrokeWidth();
    }

    public void setBrushColor(int color) {
        signView.brush.setColor(color);
    }

    public int getBrushColor() {
        return signView.brush.getColor();
    }

    /**
     * The page as drawn: its colour, the image and the strokes, at the page's size.
     */
    public Bitmap getBitmap() {
        ViewGroup.LayoutParams size = signView.getLayoutParams();
        // Only a fixed, positive layout size that differs from the current one forces this layout.
        // Otherwise the page is drawn at its on-screen size.
        if (size.width > 0 && size.height > 0 && (size.width != signView.getWidth() || size.height != signView.getHeight())) {
            // Set to the image's size while the page is hidden, so not laid out yet.
            signView.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
            signView.layout(0, 0, size.width, size.height);
        }
        // Bitmap.createBitmap throws on a zero width or height, so the page must be laid out or
        // given a fixed size first.
        Bitmap bitmap = Bitmap.createBitmap(signView.getWidth(), signView.getHeight(), Bitmap.Config.ARGB_8888);
        signView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public View getSignView() {
        return signView;
    }

    public void clear() {
        // Only the strokes go; the page colour and the image stay.
        signView.strokes.clear();
        signView.invalidate();
    }

    /**
     * The page has nothing of its own to close on Back.
     */
    public boolean onBackPressed() {
        return false;
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint brush) {
            // A copy: later brush colour or width changes leave strokes already drawn as they
            // were.
            paint = new Paint(brush);
        }
    }

    private static class SignView extends AppCompatImageView {
        final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        final List<Stroke> strokes = new ArrayList<>();

        SignView(Context context) {
            super(context);
            // FIT_XY stretches the image over the whole page, so the image scales with the page
            // just as the strokes do in onSizeChanged.
            setScaleType(ImageView.ScaleType.FIT_XY);
            brush.setStyle(Paint.Style.STROKE);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setStrokeJoin(Paint.Join.ROUND);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each finger-down starts a new stroke. Every other action, up included, extends the
            // last one.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Stroke stroke = new Stroke(brush);
                stroke.path.moveTo(event.getX(), event.getY());
                strokes.add(stroke);
            } else if (!strokes.isEmpty()) {
                Path path = strokes.get(strokes.size() - 1).path;
                // A move event batches the points since the last one. Without them, fast strokes
                // would cut corners as straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view; otherwise no moves
            // would follow the down event.
            return true;
        }

        /**
         * A page made larger or smaller (to the image's own size before saving) keeps its strokes
         * where they were on the image.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The first layout (old size 0) has no strokes to move, and dividing by 0 is avoided.
            if (oldw > 0 && oldh > 0) {
                Matrix matrix = new Matrix();
                // Each axis scales on its own. Example: 500x250 to 1000x300 scales x by 2 and y by
                // 1.2, as FIT_XY does to the image.
                matrix.setScale(w / (float) oldw, h / (float) oldh);
                for (Stroke stroke : strokes) {
                    stroke.path.transform(matrix);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour and image first, strokes on top, in the order they were drawn.
            super.onDraw(canvas);
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
    }
}
