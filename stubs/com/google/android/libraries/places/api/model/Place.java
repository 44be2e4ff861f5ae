// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves at a
// version this build can take. Only the members the app calls; a plain stand-in for a Google
// service: it answers no predictions and no place.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** Never made by the stand-in, which answers no place. */
public final class Place {
    private Place() {
    }

    public LatLng getLatLng() {
        return null;
    }

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }
}
