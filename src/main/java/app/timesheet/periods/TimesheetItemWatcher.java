/*
 * Watches one user's timesheet entry and the newest entry in their location list, keeping a
 * ClockSession and a LocationPoint. Every update is pushed back into the parent
 * TimesheetCollection through updateValue, so the parent's item listeners fire. The watcher counts
 * as loaded once both database listeners have reported at least once. The listeners are attached
 * in the constructor and stay attached until stopListening is called.
 */
package app.timesheet.periods;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.util.JsonUtils;

import app.database2.DatabasePaths;
import app.location.clusters.LocationPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimesheetItemWatcher
{
    private static final Logger log = LoggerFactory.getLogger(TimesheetItemWatcher.class);

    private final TimesheetCollection parent;
    private final DatabasePaths database;

    private final String userKey;
    private final DatabaseReference timesheetRef;
    private final Query locationQuery;

    private ClockSession timesheet;
    private LocationPoint location;
    /**
     * Null until the first timesheet callback; isLoaded depends on it.
     */
    private Boolean exists;

    /**
     * Null until the first location callback; afterwards it records whether any location entry
     * exists.
     */
    private Boolean hasChildren;

    private final ValueEventListener timesheetListener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError e) {}

        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            // The state is sampled before this update, so the parent is told to notify its
            // observers on each timesheet update that arrives while the watcher is not yet fully
            // loaded.
            boolean isLoaded = isLoaded();
            exists = snapshot.exists();
            // A new ClockSession replaces the old one on every change, including when the entry no
            // longer exists.
            timesheet = new ClockSession(userKey, JsonUtils.fromSnapshot(snapshot, Timesheet.class));
            parent.updateValue(userKey, null);

            if (!isLoaded)
                parent.notifyObservers();
        }
    };

    private final ValueEventListener locationListener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError e) {}

        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            boolean childExists = snapshot.exists() && snapshot.getChildrenCount() > 0;

            // Acts only on the first report or when entries appear or vanish; when entries exist
            // both before and after a change, location keeps its earlier value.
            if (hasChildren == null || hasChildren != childExists)
            {
                hasChildren = childExists;

                // Keep the most recent location entry
                if (hasChildren)
                {
                    // The query is limited to the last child, so the single child is the newest
                    // entry.
                    DataSnapshot item = snapshot.getChildren().iterator().next();
                    String encrypted = (String) item.getValue();

                    // The entry may be null when parsing fails, and the LocationPoint is still
                    // built with it.
                    LocationEntry entry = parseLocation(encrypted);
                    location = new LocationPoint(item.getKey(), entry);
                } else
                {
                    location = null;
                }

               parent.updateValue(userKey, "itemChanged");

            }
        }
    };

    private LocationEntry parseLocation(String encrypted)
    {
        try
        {
            // The stored value is decrypted with the team encryptor and then parsed as JSON; any
            // exception is logged and yields null.
            return JsonUtils.fromJsonString(database.teamDataEncryptor().decrypt(encrypted), LocationEntry.class);

        } catch (Exception e)
        {
            log.error("Failed to read in location.", e);
            return null;
        }
    }

    public TimesheetItemWatcher(TimesheetCollection parent, DatabasePaths dataSources, String teamKey, String key)
    {
        this.parent = parent;
        this.database = dataSources;

        userKey = key;
        timesheetRef = dataSources.timesheetEntry(teamKey, key).ref();
        timesheetRef.addValueEventListener(timesheetListener);

        // limitToLast(1) keeps only the newest location entry in each snapshot.
        locationQuery = dataSources.location(teamKey, key).ref().limitToLast(1);
        locationQuery.addValueEventListener(locationListener);
    }

    public void stopListening()
    {
        timesheetRef.removeEventListener(timesheetListener);
        locationQuery.removeEventListener(locationListener);
    }

    public long getDuration()
    {
        // Returns zero when no timesheet has arrived yet.
        return timesheet != null
                ? timesheet.getElapsedMillis()
                : 0;
    }

    public String getUserKey()
    {
        return userKey;
    }

    public Timesheet getTimesheet()
    {
        return timesheet != null
                ? timesheet.getTimesheet()
                : null;
    }

    public boolean isActiveTimesheet()
    {
        // True only after both listeners have reported and the session reports itself complete.
        return isLoaded()
                && timesheet != null
                && timesheet.isComplete();
    }

    public boolean isLoaded()
    {
        return exists != null
                && hasChildren != null;
    }
}
