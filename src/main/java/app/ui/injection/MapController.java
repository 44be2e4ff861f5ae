package app.ui.injection;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.maps.cluster.MarkerItem;
import app.maps.cluster.PolylineItem;

/**
 * Covers camera, visibility and drawing calls; markers and polylines come back as MarkerItem and
 * PolylineItem instead of raw options.
 */
public interface MapController {
    void moveCamera(LatLng latLng, float zoom);

    /**
     * Besides target and zoom, it takes a duration and a vertical offset.
     */
    void animateCamera(LatLng latLng, float zoomLevel, int duration, int offsetY);

    void setZoom(float zoom);

    void setTilt(float tiltLevel);

    void setVisible(boolean visible);

    void clear();

    MarkerItem addMarker(MarkerOptions markerOptions);

    PolylineItem addPolyline(PolylineOptions polylineOptions);

    void setClickable(boolean clickable);

    void setEnabled(boolean enabled);

    void refresh();

    void reset();

    void zoomOut();
}
