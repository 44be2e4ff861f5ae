package app.location.clusters;

import com.google.android.gms.maps.model.LatLng;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.LocationUtils;

import java.util.Date;

// Represents a single point in the route
public class LocationPoint {
    private final String name;
    private final LocationEntry entry;
    private final Date time;
    private long durationMillis;
    private float distance;
    private float speed; // in meters per second

    public LocationPoint(String name, LocationEntry entry) {
        this.name = name;
        this.entry = entry;
        // Null when there is no entry.
        this.time = entry != null ? DateTimeUtils.parseIso8601OrNull(entry.getTime()) : null;
    }

    public double getAccuracy() {
        return entry != null ? entry.getAccuracy() : 0;
    }

    public LatLng getLatLng() {
        return entry != null ? new LatLng(entry.getLat(), entry.getLng()) : null;
    }

    public Date getTime() {
        return time;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Sets duration, distance and speed from the previous point. Example: 10 m over 2500 ms
     * is 2.5 s, giving 4 m/s.
     */
    public void computeMotion(LocationPoint previous) {
        // The first point, or one without an entry, gets zero motion.
        if (entry == null || previous == null) {
            durationMillis = 0;
            distance = 0;
            speed = 0;
            return;
        }

        // Duration is zero when either time is missing, which also forces speed to zero.
        durationMillis = time != null && previous.getTime() != null
                ? time.getTime() - previous.getTime().getTime()
                : 0;

        // Distance in meters between the two GPS points
        distance = LocationUtils.distanceMeters(getLatLng(), previous.getLatLng());

        // Speed = distance / time, with the time in fractional seconds
        speed = durationMillis != 0 && distance != 0? distance / (durationMillis / 1000f) : 0;
    }
}
