package app.database;

import android.content.Context;
import android.os.Bundle;

import com.allator.probuild.app.model.users.User;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics, as the screens call it: set up once with a context, then named events
 * and user properties (the signed-in user, their role, whether notifications and location are
 * on) go to Firebase Analytics. Calls before init are dropped.
 */
public final class Analytics {

    private static FirebaseAnalytics analytics;

    private Analytics() {
    }

    public static synchronized void init(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        }
    }

    public static synchronized void logEvent(String eventName) {
        if (analytics != null) {
            analytics.logEvent(eventName, null);
        }
    }

    public static void logEvent3(String eventName) {
        logEvent(eventName);
    }

    public static synchronized void logEventWithParams(String eventName, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(eventName, params);
        }
    }

    public static void trackEvent(String eventName) {
        logEvent(eventName);
    }

    public static synchronized void setUser(User user) {
        if (analytics != null) {
            analytics.setUserId(user != null ? user.getUserKey() : null);
            analytics.setUserProperty("team_key", user != null ? user.getTeamKey() : null);
        }
    }

    public static synchronized void setRole(String role) {
        if (analytics != null) {
            analytics.setUserProperty("role", role);
        }
    }

    public static synchronized void setNotificationsEnabled(boolean enabled) {
        if (analytics != null) {
            analytics.setUserProperty("notifications_enabled", String.valueOf(enabled));
        }
    }

    public static synchronized void setLocationEnabled(boolean enabled) {
        if (analytics != null) {
            analytics.setUserProperty("location_enabled", String.valueOf(enabled));
        }
    }
}
