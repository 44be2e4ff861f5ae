package app.database;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

/**
 * Static entry for the repositories' analytics events: each is sent to Firebase Analytics under
 * its name. Before Firebase is set up there is nothing to send to, so the event is dropped.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent3(String eventName) {
        logEventWithParams(eventName, null);
    }

    public static void logEventWithParams(String eventName, Bundle params) {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            Timber.d("Analytics event %s dropped: Firebase is not set up", eventName);
            return;
        }
        FirebaseAnalytics.getInstance(app.getApplicationContext()).logEvent(eventName, params);
    }
}
