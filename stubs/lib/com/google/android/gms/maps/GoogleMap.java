package com.google.android.gms.maps;

import android.animation.ValueAnimator;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (see MapView): keeps its markers and its camera (a target and
 * a zoom; at zoom z the world is 256 * 2^z dp wide, as in Google Maps), moves the camera at once or
 * animated (another move or a touch cuts an animation short), and tells its listeners of a tap on
 * a marker or elsewhere on the map. A marker tap does nothing more, whatever the listener answers
 * (there are no info windows).
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
    }

    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private int markersAdded;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private CameraUpdate pending;
    private ValueAnimator animation;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markersAdded++, options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(target, pixelsPerDegree(zoom), view.getWidth(), view.getHeight());
    }

    /**
     * A box is fitted once the view has its size, so a move asked for before that waits for it.
     */
    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        // Every move waits here, even to a point. Google Maps moves at once to a point and throws
        // for a box before layout.
        if (view.getWidth() == 0) {
            pending = update;
            return;
        }
        setCamera(targetOf(update), zoomOf(update));
    }

    /**
     * The callback is never called, unlike Google Maps, which calls its onFinish or onCancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        LatLng from = target;
        float fromZoom = zoom;
        LatLng to = targetOf(update);
        float toZoom = zoomOf(update);
        animation = ValueAnimator.ofFloat(0, 1).setDuration(durationMs);
        animation.addUpdateListener(animator -> {
            float f = animator.getAnimatedFraction();
            setCamera(new LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f),
                    fromZoom + (toZoom - fromZoom) * f);
        });
        animation.start();
    }

    void stopAnimation() {
        ValueAnimator running = animation;
        animation = null;
        if (running != null) {
            running.cancel();
        }
    }

    void onSized() {
        if (pending != null) {
            CameraUpdate update = pending;
            pending = null;
            moveCamera(update);
        }
    }

    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (view.markerBounds(projection.toScreenLocation(markers.get(i).getPosition())).contains((int) x, (int) y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /**
     * Moves the camera against a drag of the finger by dx, dy pixels, so the map follows it.
     */
    void pan(float dx, float dy) {
        double pixelsPerDegree = pixelsPerDegree(zoom);
        setCamera(new LatLng(target.latitude - dy / pixelsPerDegree, target.longitude + dx / pixelsPerDegree), zoom);
    }

    private void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        view.invalidate();
    }

    private LatLng targetOf(CameraUpdate update) {
        return update.bounds != null ? update.bounds.getCenter() : update.target;
    }

    private float zoomOf(CameraUpdate update) {
        if (update.bounds == null) {
            return zoom;
        }
        double degreesPerPixel = Math.max(
                (update.bounds.northeast.latitude - update.bounds.southwest.latitude) / (view.getHeight() - 2 * update.padding),
                (update.bounds.northeast.longitude - update.bounds.southwest.longitude) / (view.getWidth() - 2 * update.padding));
        return degreesPerPixel <= 0 ? MAX_ZOOM
                : (float) Math.min(MAX_ZOOM, Math.log(1 / degreesPerPixel / pixelsPerDegree(0)) / Math.log(2));
    }

    private double pixelsPerDegree(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
    }
}
