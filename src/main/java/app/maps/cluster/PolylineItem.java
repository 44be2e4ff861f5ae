/*
 * Wraps one Google Maps Polyline for the MapOverlay base, exposing its points and taking it off
 * the map when onChanged runs.
 */
package app.maps.cluster;

import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Lightweight adapter around a Google map polyline.
 */
public class PolylineItem extends MapOverlay {
    private final Polyline polyline;

    PolylineItem(OverlayListener listener, Polyline polyline) {
        super(listener);
        this.polyline = polyline;
    }

    @Override
    protected void onChanged() {
        polyline.remove();
    }

    public List getPoints() {
        return polyline.getPoints();
    }
}
