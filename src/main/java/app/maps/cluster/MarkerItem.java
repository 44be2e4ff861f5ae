/*
 * Wraps one Google Maps Marker for the MapOverlay base, so callers can move it, change its icon,
 * title and snippet, and show or hide its info window, with every setter passing straight to the
 * marker.
 */
package app.maps.cluster;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Lightweight adapter around a Google map marker.
 */
public class MarkerItem extends MapOverlay {
    private final Marker marker;

    MarkerItem(OverlayListener listener, Marker marker) {
        super(listener);
        this.marker = marker;
    }

    /**
     * Takes the marker off the map whenever the base class invokes onChanged.
     */
    @Override
    protected void onChanged() {
        marker.remove();
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }
    public void hideInfo() {
        marker.hideInfoWindow();
    }
    public void setIcon(BitmapDescriptor icon) {
        marker.setIcon(icon);
    }
    public void setPosition(LatLng position) {
        marker.setPosition(position);
    }
    public void setSnippet(String snippet) {
        marker.setSnippet(snippet);
    }
    public void setTitle(String title) {
        marker.setTitle(title);
    }
    public void showInfo() {
        marker.showInfoWindow();
    }
}
