/*
 * Keeps one timesheet's view state live: the timesheet is wrapped in a ClockSession, and Firebase
 * listeners fill in the project and, when location tracking is on, the first and last location
 * entries of the session. Each listener stores what it read and then calls owner.onUpdate with the
 * session key and a change tag, so the owner can re-read the getters. setTimesheet swaps the
 * session and re-subscribes to the project only when its key differs, while the location queries
 * are set up once in the constructor. refresh() detaches all three listeners, after which no more
 * updates arrive.
 */
package app.timesheet.periods;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.database2.DatabasePaths;
import app.listeners.ItemChangeListener;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.LocationUtils;

/**
 * Tracks the project and the clock-in / clock-out locations of a timesheet.
 */
public class ActiveTimesheet extends ListItem {

    /**
     * Receives onUpdate(sessionKey, tag) with "projectChanged" or "locationChanged" whenever
     * cached data changes.
     */
    private final ItemChangeListener owner;
    private final DatabasePaths dataSource;
    private final User user;
    private final String userKey;
    private final boolean locationTracking;
    /**
     * Replaced, not mutated, by setTimesheet; its key stays the same for the life of this object.
     */
    private ClockSession session;
    /**
     * ISO 8601 text of the end of the clock-in day, recomputed each time the session is replaced.
     */
    private String label;
    private LocationEntry clockInLocation;
    private LocationEntry clockOutLocation;
    /**
     * Key of the project currently subscribed to; loadProject compares against it, so an unchanged
     * key keeps the existing listener and cached project.
     */
    private String projectKey;
    private Project project;
    private Query clockInQuery;
    private Query clockOutQuery;
    private DatabaseReference projectReference;
    private String ownerDayKey;
    private final ValueEventListener projectListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError e) { }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            project = JsonUtils.fromSnapshot(snapshot, Project.class);
            owner.onUpdate(session.getKey(), "projectChanged");
        }
    };
    private final ValueEventListener clockInListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) { }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            clockInLocation = LocationUtils.readLocationEntry(user, snapshot);
            owner.onUpdate(session.getKey(), "locationChanged");
        }
    };
    private final ValueEventListener clockOutListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) { }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            clockOutLocation = LocationUtils.readLocationEntry(user, snapshot);
            owner.onUpdate(session.getKey(), "locationChanged");
        }
    };
    /**
     * Bound to the main looper, so posted notifications run on the UI thread whatever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ActiveTimesheet(ItemChangeListener owner, DatabasePaths dataSource, User user, String userKey, String sessionKey,
                           Timesheet timesheet, boolean locationTracking) {
        this.owner = owner;
        this.dataSource = dataSource;
        this.user = user;
        this.userKey = userKey;
        this.locationTracking = locationTracking;
        session = new ClockSession(sessionKey, timesheet);
        label = formatClockIn();

        if (locationTracking) {
            // Both queries read the same location list for this session: limitToFirst(1) yields
            // the earliest entry as the clock-in point and limitToLast(1) the latest as the
            // clock-out point.
            clockInQuery = dataSource.location(userKey, sessionKey).ref().limitToFirst(1);
            clockInQuery.addValueEventListener(clockInListener);
            clockOutQuery = dataSource.location(userKey, sessionKey).ref().limitToLast(1);
            clockOutQuery.addValueEventListener(clockOutListener);
        }

        // A null project key matches the initial null field, so nothing is subscribed or notified;
        // an empty key does differ and only posts a projectChanged notification.
        loadProject(timesheet != null ? timesheet.getProjectKey() : null);
    }

    private String formatClockIn() {
        // endOfDayDate moves the clock-in to the end of its day before formatting, so sessions
        // begun on the same day get the same label.
        return DateTimeUtils.formatIso8601(DateTimeUtils.endOfDayDate(session.getClockIn()));
    }

    private void notifyProjectChanged() {
        owner.onUpdate(session.getKey(), "projectChanged");
    }

    private void loadProject(String projectKey) {
        // TextUtils.equals treats two nulls as equal, so loading the same key again, null
        // included, leaves the subscription and cached project untouched.
        if (!TextUtils.equals(this.projectKey, projectKey)) {
            this.projectKey = projectKey;
            // Cleared first, so getProject returns null until the new project's first snapshot
            // arrives.
            this.project = null;
            if (projectReference != null) {
                projectReference.removeEventListener(projectListener);
            }
            if (!TextUtils.isEmpty(this.projectKey)) {
                this.projectReference = dataSource.project(this.projectKey).ref();
                projectReference.addValueEventListener(projectListener);
            } else {
                // With no project to listen for, the owner is told directly; posting defers the
                // callback until the current call, such as the constructor, has returned.
                handler.post(() -> ActiveTimesheet.this.notifyProjectChanged());
            }
        }
    }

    @Override
    public void refresh() {
        // Only removes listeners and re-attaches nothing, so after this call the cached values
        // stop updating.
        if (clockInQuery != null) {
            clockInQuery.removeEventListener(clockInListener);
        }
        if (clockOutQuery != null) {
            clockOutQuery.removeEventListener(clockOutListener);
        }
        if (projectReference != null) {
            projectReference.removeEventListener(projectListener);
        }
    }

    @Override
    public String getKey() {
        return session.getKey();
    }

    @Override
    public LatLng getLocation() {
        // Midpoint of the clock-in and clock-out entries; null whenever tracking is off.
        return locationTracking ? LocationUtils.getMidpointOfEntries(clockInLocation, clockOutLocation) : null;
    }

    @Override
    public float getAccuracy() {
        // Returns a map zoom level derived from the distance in metres between the two entries, or
        // 0 when tracking is off.
        return locationTracking ? LocationUtils.zoomForDistance(LocationUtils.distanceMetersOfEntries(clockInLocation, clockOutLocation)) : 0.0f;
    }

    @Override
    public String getSortKey() {
        // Sorts by the raw clock-in string; with no timesheet the empty string is used.
        return session.getTimesheet() != null ? session.getTimesheet().getClockedInAt() : "";
    }

    public long getElapsedMillis() {
        return session.getElapsedMillis();
    }

    public long getElapsedMinutes() {
        return session.getElapsedMinutes();
    }

    public String getLabel() {
        return label;
    }

    public String getOwnerDayKey() {
        return ownerDayKey;
    }

    public Project getProject() {
        return project;
    }

    public ClockSession getSession() {
        return session;
    }

    public long getWorkedMillis() {
        return session.getWorkedMillis();
    }

    public boolean isClockedIn() {
        return session.isClockedIn();
    }

    public void setOwnerDayKey(String ownerDayKey) {
        this.ownerDayKey = ownerDayKey;
    }

    public void setTimesheet(Timesheet timesheet) {
        // The new session keeps the existing key, so the location queries built in the constructor
        // still match it.
        session = new ClockSession(session.getKey(), timesheet);
        label = formatClockIn();
        loadProject(timesheet != null ? timesheet.getProjectKey() : null);
    }
}
