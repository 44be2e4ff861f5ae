// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves at a
// version this build can take. Only the members the app calls; a plain stand-in for a Google
// service: it answers no predictions and no place.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
