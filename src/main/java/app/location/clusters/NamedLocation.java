/*
 * Simple immutable pairing of a display name with an Android Location, exposed through two
 * getters.
 */
package app.location.clusters;

import android.location.Location;

/** A Location paired with a name. */
public class NamedLocation {
    private final String name;
    private final Location location;

    public NamedLocation(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }
}
