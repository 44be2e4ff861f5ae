/*
 * Adds markers and polylines to a GoogleMap and wraps each in a MarkerItem or PolylineItem bound
 * to this manager. Each wrapper is kept in a list and reported to the ManagerListener. As each
 * wrapper's OverlayListener, the manager also hears of overlay changes.
 */
package app.maps.cluster;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages map overlays.
 */
public class OverlayManager implements MapOverlay.OverlayListener {
    private final GoogleMap map;
    private final ManagerListener listener;

    private final List overlays = new ArrayList();

    public OverlayManager(GoogleMap map, ManagerListener listener) {
        this.map = map;
        this.listener = listener;
    }

    @Override
    public void onOverlayChanged(MapOverlay overlay) {
        // A changed overlay is removed from the list before the listener hears of it, so
        // getOverlays no longer includes it.
        overlays.remove(overlay);
        listener.onOverlayUpdated(overlay);
    }

    public MarkerItem addMarker(MarkerOptions markerOptions) {
        Marker marker = map.addMarker(markerOptions);
        MarkerItem item = new MarkerItem(this, marker);
        overlays.add(item);
        listener.onOverlayUpdated(item);
        return item;
    }

    public PolylineItem addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = map.addPolyline(polylineOptions);
        PolylineItem item = new PolylineItem(this, polyline);
        overlays.add(item);
        listener.onOverlayUpdated(item);
        return item;
    }

    public List getOverlays() {
        // Returns the internal list itself, so any change a caller makes to it changes the
        // manager's list.
        return overlays;
    }

    public interface ManagerListener {
        void onOverlayUpdated(MapOverlay overlay);
    }
}
