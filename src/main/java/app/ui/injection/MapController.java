package app.ui.injection;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.maps.cluster.MarkerItem;
import app.maps.cluster.PolylineItem;

/**
 * What the map screen's host offers the fragments shown over its map (MapActivity implements it):
 * camera, map visibility, the two buttons and drawing calls; markers and polylines come back as
 * MarkerItem and PolylineItem instead of raw options.
 */
public interface MapController {
    void zoomToLocation(LatLng latLng, float zoom);

    /**
     * Besides target and zoom, it takes a horizontal and a vertical offset.
     */
    void zoomToLocationWithOffset(LatLng latLng, float zoomLevel, int offsetX, int offsetY);

    void setMapVisibility(float visibility);

    void animateMapVisibility(float visibility);

    void setPrimaryButtonVisible(boolean visible);

    void close();

    MarkerItem addMarker(MarkerOptions markerOptions);

    PolylineItem addPolyline(PolylineOptions polylineOptions);

    void setSecondaryButtonVisible(boolean visible);

    void navigateBack();

    void expandMap();

    void collapseMap();

    void zoomOut();

    void onFilterChanged(boolean filtered);
}
