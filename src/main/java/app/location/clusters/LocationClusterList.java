/*
 * Splits an ordered list of points into consecutive clusters as soon as it is constructed. Each
 * point first gets its motion computed from its predecessor and is then tested against the current
 * cluster only. A point that fails the test opens a new cluster, so revisiting an earlier area
 * produces a separate cluster.
 */
package app.location.clusters;

import java.util.ArrayList;
import java.util.List;

// Container for clusters and basic operations
public class LocationClusterList {
    private final List<LocationCluster> clusters = new ArrayList<>();
    private final List<LocationPoint> points;

    public LocationClusterList(List<LocationPoint> points) {
        // The caller's list is kept and read directly by isEmpty.
        this.points = points;
        groupIntoClusters();
    }

    private void groupIntoClusters() {
        LocationCluster current = null;
        for (int i = 0; i < points.size(); i++) {
            LocationPoint p = points.get(i);
            // Motion must be computed before the point is added, because belongsTo later reads the
            // speed of points already placed.
            p.computeMotion(i > 0 ? points.get(i - 1) : null);

            if (current == null || !current.belongsTo(p)) {
                current = new LocationCluster();
                clusters.add(current);
            }
            current.addPoint(p);
        }
    }

    public LocationCluster getFirstCluster() {
        return !clusters.isEmpty() ? clusters.get(0) : null;
    }

    public LocationCluster getLastCluster() {
        return !clusters.isEmpty() ? clusters.get(clusters.size() - 1) : null;
    }

    public List<LocationCluster> getClusters() {
        return clusters;
    }

    /**
     * Equivalent to having no clusters, since any non-empty point list yields at least one
     * cluster.
     */
    public boolean isEmpty() {
        return points.isEmpty();
    }
}
