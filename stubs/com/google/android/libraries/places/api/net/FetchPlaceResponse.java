// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves at a
// version this build can take. Only the members the app calls; a plain stand-in for a Google
// service: it answers no predictions and no place.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private FetchPlaceResponse() {
    }

    /** Never made by the stand-in, whose fetchPlace always fails. */
    public Place getPlace() {
        return null;
    }
}
