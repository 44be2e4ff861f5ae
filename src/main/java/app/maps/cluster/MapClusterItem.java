/*
 * Base cluster item with a fixed position, title and snippet; subclasses supply its id, icon and
 * icon type.
 */
package app.maps.cluster;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public abstract class MapClusterItem implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    /**
     * getZIndex returns it boxed as a Float; it starts at 0.
     */
    private float zIndex;

    protected MapClusterItem(double lat, double lng, String title, String snippet) {
        // Latitude and longitude are turned into a LatLng once, at construction.
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    public abstract String getId();

    public abstract Bitmap getIcon();

    public abstract int getIconType();

    public Float getZIndex() {
        return zIndex;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String getTitle() {
        return title;
    }


}
