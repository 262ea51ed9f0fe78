/*
 * Shows the rows of its data provider as map markers and maps marker ids back to row positions.
 * initAdapter keeps the provider. showMarkers runs when data loads, when it is invalidated and
 * when the map becomes ready. Each run rebuilds everything: it clears the map and the id-to-row
 * map, adds a marker for each row whose location field parses, and fits the camera. The popup
 * values and popup taps read that id-to-row map, so both only see markers from the latest rebuild.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.view.CellViewAdapter;
import com.solrafen.snappii.ui.view.advanced.list.view.IAdvancedListSubView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of a data source's rows: a marker for each row that has a location, the camera fitted to
 * them; a tapped marker shows its row in a popup (the control's cell controls) and a tap on the
 * popup opens the row's detail. The rows shown are those its presenter loaded (its first page).
 */
public class AdvancedMapView extends SBaseListView<SValue> implements IAdvancedListSubView, SMapViewContainer.OnMapContainerListener {
    private SMapViewContainer container;
    private View emptyView;
    private CheckableDataProvider<DatasourceItem> rows;
    /**
     * Marker id to row position in the provider, refilled by each showMarkers call.
     */
    private final Map<String, Integer> markerRows = new HashMap<>();

    public AdvancedMapView(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent) {
        // Each popup the container builds gets this control's cell controls laid out in it.
        container = new SMapViewContainer(getContext(), view -> new AnnotationView(view, getAdvancedControl().getCellControls()));
        container.setAdvancedMapView(this);
        container.setMapContainerListener(this);
        // The map's markers are 36 dp high.
        container.setMarkerHeight(Utils.getPixelsFromDp(getContext(), 36));
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        // This view acts as its own sub view, taking the adapter, empty view and scroll calls
        // itself.
        return this;
    }

    @Override
    public void initAdapter(CheckableDataProvider<DatasourceItem> dataProvider, CellViewAdapter.EditPermissions editPermissions) {
        // showMarkers and the marker lookups read their rows from this provider.
        rows = dataProvider;
        super.initAdapter(dataProvider, editPermissions);
    }

    /**
     * Rows are drawn as markers, so no adapter is attached.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
    }

    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * The map has no scrolling to load further pages by.
     */
    @Override
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    }

    @Override
    public void onDataLoaded() {
        showMarkers();
    }

    @Override
    public void dataInvalidated() {
        super.dataInvalidated();
        showMarkers();
    }

    private void showMarkers() {
        // The empty view follows the row count even before the map exists.
        emptyView.setVisibility(rows.getCount() == 0 ? VISIBLE : GONE);
        GoogleMap map = container.getGoogleMap();
        // No map yet; mapCreated calls this again once it exists.
        if (map == null) {
            return;
        }
        // The popup, the markers and their ids are cleared together, so an old marker id never
        // points at a new row position.
        container.hideAnnotationView();
        map.clear();
        markerRows.clear();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        String locationField = ((AdvancedMapControl) getAdvancedControl()).getLocationFieldId().getId();
        for (int i = 0; i < rows.getCount(); i++) {
            // Example: "51.5, -0.12" gives a marker at 51.5, -0.12; a row with a missing or
            // unparsable location gets no marker.
            LatLng location = location(rows.getItem(i).getRawValues().get(locationField));
            if (location != null) {
                markerRows.put(map.addMarker(new MarkerOptions().position(location)).getId(), i);
                bounds.include(location);
            }
        }
        // LatLngBounds.Builder.build throws when no point was included, so the camera moves only
        // when some marker exists.
        if (!markerRows.isEmpty()) {
            // Fits every marker in view with 48 dp of padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.getPixelsFromDp(getContext(), 48)));
        }
    }

    /**
     * The point of a "latitude, longitude" text; null for none.
     */
    private static LatLng location(String text) {
        // Null gives no parts and so null; "1,2,3" has three parts and also gives null.
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The values of the marker's row for the popup's controls; null when the marker has no row.
     */
    public SFormValue getAnnotationFormValue(String markerId) {
        Integer position = markerRows.get(markerId);
        if (position == null) {
            return null;
        }
        DatasourceItem item = rows.getItem(position);
        // One value per cell control, each built from the row, under the map control's id.
        SFormValue value = new SFormValue(getControlId());
        for (Control cellControl : getAdvancedControl().getCellControls()) {
            value.addControlValue(SValueFactory.createControlValue(cellControl, item));
        }
        return value;
    }

    @Override
    public void mapCreated(GoogleMap googleMap) {
        // First chance to draw markers for data that loaded before the map existed.
        showMarkers();
    }

    @Override
    public void onMarkerClick(Marker marker) {
    }

    @Override
    public void onClickAnnotationView(Marker marker) {
        // A tap on a popup whose marker has no row is ignored.
        Integer position = markerRows.get(marker.getId());
        if (position != null) {
            getPresenter().onItemClick(position);
        }
    }
}
