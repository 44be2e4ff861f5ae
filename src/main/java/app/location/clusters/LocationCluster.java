/*
 * Groups consecutive location points that stay close together, and reports the cluster's center
 * and its start and end times. Points are kept in insertion order, so the first and last points
 * give the time span. Membership is tested against every point already in the cluster, using each
 * pair's combined accuracy as the distance threshold.
 */
package app.location.clusters;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.allator.probuild.app.util.LocationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Represents a cluster of grouped points (possible stop/area)
public class LocationCluster {
    private final List<LocationPoint> points = new ArrayList<>();

    public void addPoint(LocationPoint p) {
        points.add(p);
    }

    /**
     * The center is the midpoint of the bounding box of accurate points, not their mean. Points at
     * latitudes 0, 2 and 10 give a center latitude of 5.
     */
    public LatLng getCenter() {
        List<LatLng> filteredPoints = new ArrayList<>();
        for (LocationPoint p : points) {
            LatLng location = p.getLatLng();
            // Drops points with no coordinates or with accuracy above 100, so imprecise fixes do
            // not stretch the bounds.
            if (location != null && p.getAccuracy() <= 100) {
                filteredPoints.add(location);
            }
        }
        if (!filteredPoints.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng point : filteredPoints) {
                builder.include(point);
            }
            return builder.build().getCenter();
        } else if (!points.isEmpty()) {
            // When no point passes the filter, this falls back to the newest point's position,
            // which can itself be null.
            return points.get(points.size() - 1).getLatLng();
        } else {
            return null;
        }
    }

    public Date getStartTime() {
        return !points.isEmpty() ? points.get(0).getTime() : null;
    }

    public Date getEndTime() {
        return !points.isEmpty() ? points.get(points.size() - 1).getTime() : null;
    }

    /**
     * A point belongs when it lies within the combined accuracy of some member that was nearly
     * stationary. With accuracies of 20 and 30, a point 40 m away joins if that member's speed is
     * below 1, but one 50 m away does not.
     */
    public boolean belongsTo(LocationPoint p) {
        for (LocationPoint other : points) {
            double distance = LocationUtils.distanceMeters(other.getLatLng(), p.getLatLng());
            double combinedAccuracy = other.getAccuracy() + p.getAccuracy();
            if (distance >= 0 && distance < combinedAccuracy && other.getSpeed() < 1) {
                return true;
            }
        }
        return false;
    }
}
