/*
 * Map geometry and permission helpers. The point-based methods handle null inputs in their own
 * way, and the entry-based variants build LatLng values from LocationEntry coordinates before
 * delegating. expandBounds builds on boundsAround, and isLocationEnabled builds on
 * hasLocationPermission. readLocationEntry decrypts a stored entry with the user's team encryptor
 * and parses it through JsonUtils.
 */
package com.allator.probuild.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.database.DataSnapshot;
import com.google.maps.android.SphericalUtil;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.model.users.User;

import app.crypto2.CryptoException;

public abstract class LocationUtils {

    public static final LatLng DEFAULT_CENTER = new LatLng(44.97529, -93.27178);

    /**
     * When one point is null the other is returned. Otherwise the result is the center of the box
     * that encloses both points, not a great-circle midpoint.
     */
    public static LatLng getMidpoint(LatLng point1, LatLng point2) {
        if (point1 == null && point2 == null) {
            return null;
        }
        if (point1 == null) {
            return point2;
        } else if (point2 == null) {
            return point1;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(point1);
        builder.include(point2);
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    public static LatLng getMidpointOfEntries(LocationEntry le1, LocationEntry le2) {
        LatLng point1 = le1 != null ? new LatLng(le1.getLat(), le1.getLng()) : null;
        LatLng point2 = le2 != null ? new LatLng(le2.getLat(), le2.getLng()) : null;

        return getMidpoint(point1, point2);
    }

    /**
     * Returns -1 when both points are null and 0 when only one is; otherwise
     * Location.distanceBetween writes the distance in meters into the first array slot.
     */
    public static float distanceMeters(LatLng point1, LatLng point2) {
        if (point1 == null && point2 == null) {
            return -1f;
        }
        if (point1 == null || point2 == null) {
            return 0f;
        }

        float[] distance = new float[1];
        Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, distance);
        return distance[0];
    }

    public static float distanceMetersOfEntries(LocationEntry le1, LocationEntry le2) {
        LatLng point1 = le1 != null ? new LatLng(le1.getLat(), le1.getLng()) : null;
        LatLng point2 = le2 != null ? new LatLng(le2.getLat(), le2.getLng()) : null;

        return distanceMeters(point1, point2);
    }

    /**
     * Grows the box outward by about the given distance on every side: it builds a box around each
     * corner and keeps the outer corners.
     */
    public static LatLngBounds expandBounds(LatLngBounds bounds, float distance) {
        LatLngBounds sw = boundsAround(bounds.southwest, distance);
        LatLngBounds ne = boundsAround(bounds.northeast, distance);

        return new LatLngBounds(sw.southwest, ne.northeast);
    }

    /**
     * Moves along the diagonals, headings 225 and 45, by distance times the square root of two, so
     * each corner lies about distanceMeters south and west, or north and east, of the center; 100
     * meters gives a diagonal step of about 141.4.
     */
    public static LatLngBounds boundsAround(LatLng center, double distanceMeters) {
        LatLng pointSw = SphericalUtil.computeOffset(center, distanceMeters * Math.sqrt(2), 225);
        LatLng pointNe = SphericalUtil.computeOffset(center, distanceMeters * Math.sqrt(2), 45);

        return new LatLngBounds(pointSw, pointNe);
    }

    /**
     * Distances below 50, 500 and 1000 meters give zooms 15, 14 and 13. Above that, each step down
     * in zoom doubles the threshold, starting at 4000 meters for 12, so 10000 meters fails 4000
     * and 8000, passes 16000 and gives 10. Any distance from 4,096,000 meters up gives 1.
     */
    public static float zoomForDistance(float distanceMeters) {
        if (distanceMeters < 50) {
            return 15f;
        }
        if (distanceMeters < 500) {
            return 14f;
        }
        if (distanceMeters < 1000) {
            return 13f;
        }

        int zoom = 12;
        int nextZoom = 4000;
        while (zoom > 0) {
            if (distanceMeters < nextZoom) {
                return zoom;
            }
            nextZoom *= 2;
            --zoom;
        }
        return 1f;
    }

    /**
     * A missing setting counts as disabled, and an enabled mode still needs coarse or fine
     * permission for the result to be true.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            int locationSettings = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationSettings != Settings.Secure.LOCATION_MODE_OFF
                    && hasLocationPermission(context);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(
                   context,
                   Manifest.permission.ACCESS_COARSE_LOCATION
               ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                   context,
                   Manifest.permission.ACCESS_FINE_LOCATION
               ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares only latitude and longitude by exact LatLng equality; two nulls are equal, and a
     * single null is not.
     */
    public static boolean isSameLocation(Location location1, Location location2) {
        if (location1 == null && location2 == null) {
            return true;
        }
        if (location1 != null && location2 != null) {
            LatLng point1 = new LatLng(location1.getLatitude(), location1.getLongitude());
            LatLng point2 = new LatLng(location2.getLatitude(), location2.getLongitude());

            return point1.equals(point2);
        }

        return false;
    }

    /**
     * Reads only the first child of an existing snapshot, whose value is an encrypted JSON string.
     * A missing snapshot or a decryption failure gives null.
     */
    public static LocationEntry readLocationEntry(final User user, DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.exists()) {
                DataSnapshot snapshotEntry = dataSnapshot.getChildren().iterator().next();
                String encryptedJson = snapshotEntry.getValue(String.class);

                String locationJson = user.getTeamDataEncryptor().decrypt(encryptedJson);

                return (LocationEntry) JsonUtils.fromJsonString(locationJson, LocationEntry.class);
            }
        } catch (CryptoException e) {
            // Ignore
        }
        return null;
    }
}
