package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' MapView and the classes of com.google.android.gms.maps beside it (only
 * the members the app calls). The served play-services-maps can't be used here: its map is made
 * and drawn by Google Play services, which Robolectric (and a device without them) lacks, so the
 * view stays empty and getMapAsync never answers, and its GoogleMap, Projection, Marker and
 * CameraUpdateFactory only wrap Play services' internal interfaces. This map has no tiles: it draws
 * a grid of meridians and parallels and its markers as red pins (36 dp high, the point at the
 * marker's position), gives its GoogleMap to getMapAsync once created (onCreate), pans with a drag
 * and passes taps to the GoogleMap's listeners. The projection is linear (see Projection).
 */
public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                map.stopAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                map.pan(distanceX, distanceY);
                return true;
            }
        });
    }

    public final void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    /**
     * Before onCreate this answers null, where Google Maps waits for the map.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap created = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(created));
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        if (map != null) {
            map.stopAnimation();
        }
        map = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null) {
            map.onSized();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drag and tap are handled: there is no pinch or double-tap zoom, as Google Maps has.
        return map != null && gestures.onTouchEvent(event);
    }

    Rect markerBounds(Point point) {
        int height = Math.round(36 * getResources().getDisplayMetrics().density);
        return new Rect(point.x - height / 3, point.y - height, point.x + height / 3, point.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 238, 228));
        if (map == null || getWidth() == 0) {
            return;
        }
        Projection projection = map.getProjection();
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = projection.fromScreenLocation(new Point(getWidth(), getHeight()));
        double step = Math.pow(10, Math.ceil(Math.log10((bottomRight.longitude - topLeft.longitude) / 8)));
        paint.setColor(Color.rgb(200, 210, 196));
        for (double longitude = Math.floor(topLeft.longitude / step) * step; longitude <= bottomRight.longitude; longitude += step) {
            int x = projection.toScreenLocation(new LatLng(0, longitude)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double latitude = Math.floor(bottomRight.latitude / step) * step; latitude <= topLeft.latitude; latitude += step) {
            int y = projection.toScreenLocation(new LatLng(latitude, 0)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Marker marker : map.markers) {
            Rect pin = markerBounds(projection.toScreenLocation(marker.getPosition()));
            float radius = pin.width() / 2f;
            Path path = new Path();
            path.moveTo(pin.left, pin.top + radius);
            path.lineTo(pin.centerX(), pin.bottom);
            path.lineTo(pin.right, pin.top + radius);
            paint.setColor(Color.rgb(229, 57, 53));
            canvas.drawPath(path, paint);
            canvas.drawCircle(pin.centerX(), pin.top + radius, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pin.centerX(), pin.top + radius, radius / 3, paint);
        }
    }
}
