/*
 * Overlays one popup view on a Google map and keeps it pinned beside the marker the user last
 * tapped. Attaching the view creates the map view and asks for the map asynchronously. onMapReady
 * stores the map, routes map and marker taps to this object and passes the map to the listener. A
 * marker tap fills the popup from the form value that AdvancedMapView holds for that marker,
 * shifts the camera to make room, and starts a main-thread loop that repositions the popup every
 * frame. Tapping the map or the popup hides it and ends the loop; detaching does the same and also
 * destroys the map view.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.values.SFormValue;

public class SMapViewContainer extends FrameLayout implements GoogleMap.OnMapClickListener,
  GoogleMap.OnMarkerClickListener, OnMapReadyCallback, View.OnClickListener {

  private final AnnotationView annotationView;
  private GoogleMap map = null;
  private final SMapView mapView;
  private AdvancedMapView advancedMapView;
  /**
   * Also serves as the loop's run flag: stop() sets it to null, and the runnable exits on its next
   * pass when it finds null.
   */
  private Handler handler;
  private Marker marker;
  private Runnable positionUpdaterRunnable;
  /**
   * Half the popup's measured width and its full measured height, taken on each marker tap; the
   * loop places the popup relative to the marker's screen point with them.
   */
  private int popupXOffset;
  private int popupYOffset;
  /**
   * Pixel height of the marker icon, set from outside. Only the above-marker placement subtracts
   * it, so the popup clears the icon.
   */
  private int markerHeight;
  private OnMapContainerListener mapContainerListener;

  public SMapViewContainer(Context context, AnnotationViewFactory annotationViewFactory) {
    super(context);
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.map_container_layout, this, true);
    mapView = findViewById(R.id.custom_map_view);
    annotationView = annotationViewFactory.create(LayoutInflater.from(getContext()).inflate(R.layout.map_cell, this, false));
    View popupView = annotationView.getView();
    addView(popupView);
    popupView.setOnClickListener(this);
    handler = new Handler(Looper.getMainLooper());
  }

  public void initializeMapView() {
    mapView.onCreate(null);
    mapView.getMapAsync(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The map view is made anew on each attach, as it is destroyed on each detach.
    initializeMapView();
    mapView.onResume();
  }

  @Override
  protected void onDetachedFromWindow() {
    // The loop is stopped before the map view is paused and destroyed. Clearing map makes any pass
    // still running return before it asks for a projection.
    stop();
    mapView.onPause();
    mapView.onDestroy();
    map = null;
    super.onDetachedFromWindow();
  }

  @Override
  public void onMapReady(final GoogleMap map) {
    MapsInitializer.initialize(getContext());
    this.map = map;
    UiSettings uiSettings = map.getUiSettings();
    uiSettings.setRotateGesturesEnabled(false);
    uiSettings.setZoomControlsEnabled(true);
    map.setOnMapClickListener(this);
    map.setOnMarkerClickListener(this);
    if (mapContainerListener != null) {
      mapContainerListener.mapCreated(map);
    }
  }

  @Override
  public void onClick(View v) {
    hideAnnotationView();
    // The popup is hidden first, then the listener receives the marker whose popup was tapped.
    if (mapContainerListener != null && marker != null) {
      mapContainerListener.onClickAnnotationView(marker);
    }
  }

  @Override
  public void onMapClick(LatLng latLng) {
    hideAnnotationView();
    if (mapContainerListener != null) {
      // A null marker tells the listener that the selection was cleared.
      mapContainerListener.onMarkerClick(null);
    }
  }

  public void hideAnnotationView() {
    if (annotationView != null) {
      annotationView.getView().setVisibility(View.GONE);
    }
    stop();
  }

  private void start() {
    handler = new Handler(Looper.getMainLooper());
    positionUpdaterRunnable = new PositionUpdaterRunnable();
    handler.post(positionUpdaterRunnable);
  }

  private void stop() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  public GoogleMap getGoogleMap() {
    return map;
  }

  @Override
  public boolean onMarkerClick(final Marker marker) {
    this.marker = marker;

    SFormValue annotationFormValue = advancedMapView.getAnnotationFormValue(marker.getId());
    View popup = annotationView.getView();
    // When the map is not ready or the marker has no annotation data, the popup stays hidden and
    // returning false leaves the tap to the map's default marker handling.
    if (map == null || annotationFormValue == null) {
      popup.setVisibility(View.GONE);
      return false;
    }
    // 1 when the popup is shown below the marker, 2 when above
    int orientation = marker.getPosition().latitude >= 0 ? 1 : 2;
    annotationView.setOrientation(orientation);
    annotationView.setValues(annotationFormValue);
    popup.setVisibility(View.VISIBLE);
    start();

    // Measuring with no limits gives the popup's natural size, which the offsets below need before
    // the popup is laid out.
    popup.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    LatLng current = this.marker.getPosition();
    Projection projection = map.getProjection();
    Point markerScreenPos = projection.toScreenLocation(current);
    popupXOffset = popup.getMeasuredWidth() / 2;
    popupYOffset = popup.getMeasuredHeight();
    // The camera centres half a popup height away from the marker, on the popup's side, so the
    // marker moves the other way and the popup fits; a 200 px popup gives a 100 px shift.
    if (isPopupDown(current)) {
      markerScreenPos.y += popupYOffset / 2;
    } else {
      markerScreenPos.y -= popupYOffset / 2;
    }
    LatLng destination = projection.fromScreenLocation(markerScreenPos);

    map.animateCamera(CameraUpdateFactory.newLatLng(destination), 500, null);

    if (mapContainerListener != null) {
      mapContainerListener.onMarkerClick(marker);
    }
    // Returning true consumes the tap, so the map does not run its own marker handling.
    return true;
  }

  private boolean isPopupDown(LatLng current) {
    return current.latitude >= 0;
  }

  public void setAdvancedMapView(AdvancedMapView advancedMapView) {
    this.advancedMapView = advancedMapView;
  }

  public void setMarkerHeight(int markerHeight) {
    this.markerHeight = markerHeight;
  }

  public void setMapContainerListener(OnMapContainerListener mapContainerListener) {
    this.mapContainerListener = mapContainerListener;
  }

  public interface OnMapContainerListener {
    public void mapCreated(GoogleMap googleMap);
    public void onMarkerClick(Marker marker);
    public void onClickAnnotationView(Marker marker);
  }

  private class PositionUpdaterRunnable implements Runnable {
    /**
     * Starting at Integer.MIN_VALUE makes the first pass always position the popup.
     */
    private int lastXPosition = Integer.MIN_VALUE;
    private int lastYPosition = Integer.MIN_VALUE;

    @Override
    public void run() {
      if (handler == null) return;
      // Rescheduling comes before every other check, so the loop runs every 16 ms even while the
      // popup is hidden or the map is gone, until stop() clears handler.
      handler.postDelayed(this, 16);
      if (marker != null && annotationView != null) {
        LatLng position = marker.getPosition();
        if (position != null && annotationView.getView().getVisibility() == View.VISIBLE) {
          if (map == null) return;
          Point point = map.getProjection().toScreenLocation(position);
          // Layout params are reset only when the marker's screen point has moved, which avoids a
          // relayout on every frame.
          if (lastXPosition != point.x || lastYPosition != point.y) {
            View view = annotationView.getView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Example: marker at (300, 400), popup 200 by 120, markerHeight 40 gives leftMargin
            // 200. topMargin is 400 below the marker, or 400 - 120 - 40 = 240 above it.
            layoutParams.leftMargin = point.x - popupXOffset;
            if (isPopupDown(position)) {
              layoutParams.topMargin = point.y;
            } else {
              layoutParams.topMargin = point.y - popupYOffset - markerHeight;
            }
            view.setLayoutParams(layoutParams);
            lastXPosition = point.x;
            lastYPosition = point.y;
          }
        }
      }
    }
  }
}
