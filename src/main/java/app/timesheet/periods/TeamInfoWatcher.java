/*
 * Follows the signed-in user's team settings and active timesheets, and relays timesheet changes
 * to registered TeamCallback objects. When the user changes, callbacks get onCleared, the previous
 * user is clocked out, and both the TimesheetCollection and the team-info listener are rebuilt
 * through stopWatching and then startWatching. The team info supplies timesheetDefinitionKey, and
 * a change to it re-sends the current timesheet to every callback. Writes go through a
 * TimesheetWriter for the current user and are gated on canSubmit. close must be called to
 * unregister from the user manager and the database.
 */
package app.timesheet.periods;

import android.location.Location;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;

import app.database.ConnectionManager;
import app.database.TimesheetWriter;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamInfoWatcher implements Closeable
{
    private static final Logger log = LoggerFactory.getLogger(TeamInfoWatcher.class);

    public interface TeamCallback
    {
        void onTimesheetChanged(TimesheetItemWatcher item);

        void onCleared();
    }

    /**
     * Held in a field so the same instance can be passed to removeListener in close.
     */
    private final UserSessionManager.SessionListener userListener = newUser -> onUserChanged(newUser);

    private final ValueEventListener teamInfoListener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            log.error("Failed to load team info: " + databaseError.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            final TeamInfo teamInfo = JsonUtils.fromSnapshot(snapshot, TeamInfo.class);

            // An unreadable or empty team-info snapshot is ignored, so the previous definition key
            // stays in effect.
            if (teamInfo == null)
                return;

            // TextUtils.equals treats two nulls as equal, so callbacks are notified only on a real
            // change of the key.
            if (!TextUtils.equals(timesheetDefinitionKey, teamInfo.getPayroll().getTimesheetDocumentDefinitionKey()))
            {
                timesheetDefinitionKey = teamInfo.getPayroll().getTimesheetDocumentDefinitionKey();

                // The collection is null while no user is signed in, and then nothing is sent.
                if (timesheets != null)
                    notifyTimesheet(timesheets.getCurrent());
            }
        }
    };

    /**
     * Forwards each session change from the collection to all callbacks.
     */
    private final SessionListener timesheetCallback = item -> notifyTimesheet(item);

    private final List<TeamCallback> callbacks = new ArrayList<>();

    private final ConnectionManager sessionManager;
    private final UserSessionManager userManager;

    private TimesheetCollection timesheets;

    private DatabaseReference teamInfoRef;
    private User user;
    private String timesheetDefinitionKey;

    public TeamInfoWatcher(UserSessionManager userManager, ConnectionManager connectionManager)
    {
        this.userManager = userManager;
        this.sessionManager = connectionManager;
        // The user is read before startWatching so that the first watchers are built for the user
        // already signed in.
        this.user = userManager.getCurrentUser();
        userManager.addListener(userListener);
        startWatching();
    }

    private void notifyTimesheet(TimesheetItemWatcher item)
    {
        for (TeamCallback callback : callbacks)
            callback.onTimesheetChanged(item);
    }

    private void notifyCleared()
    {
        for (TeamCallback callback : callbacks)
            callback.onCleared();
    }

    private void startWatching()
    {
        // Tearing down first keeps a restart from leaving the previous collection and database
        // listener attached.
        stopWatching();

        if (user != null)
        {
            // A new collection is built for each user; it reports through timesheetCallback once
            // it is ready.
            this.timesheets = new TimesheetCollection(DatabasePaths.forDocuments(user));
            this.timesheets.setListener(timesheetCallback);

            this.teamInfoRef = DatabasePaths.forDocuments(user)
                .teamInfo()
                .ref();

            this.teamInfoRef.addValueEventListener(teamInfoListener);
        }
    }

    private void onUserChanged(User account)
    {
        // Reacts whenever the new account is null or differs from the stored one.
        if (account == null || !account.equals(user)){
            notifyCleared();
            // Runs before user is replaced, so the clock-out is written under the previous user's
            // paths.
            clockOut(null);
            user = account;
            startWatching();
        }
    }

    private void stopWatching()
    {
        if (timesheets != null)
        {
            timesheets.close();
            timesheets = null;
        }

        if (teamInfoRef != null)
        {
            teamInfoRef.removeEventListener(teamInfoListener);
            teamInfoRef = null;
        }
    }

    public boolean canSubmit()
    {
        // isReady guarantees that timesheets is non-null before hasLocation is called.
        return isReady() && timesheets.hasLocation();
    }

    public void addCallback(TeamCallback callback)
    {
        // A callback that is already registered is not added again, so it is notified once per
        // event.
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public boolean isNotesMandatory()
    {
        if (user == null)
            return false;

        UserPermissions permissions = userManager.getPermissions(user);
        // Missing permissions count as notes not being mandatory.
        return permissions != null && permissions.isTimesheetNotesMandatory();
    }

    public void removeCallback(TeamCallback callback)
    {
        callbacks.remove(callback);
    }

    public void saveTimesheetFields(Map fields)
    {
        if (!canSubmit())
            return;


        // canSubmit has already ensured that getCurrent is non-null, because hasLocation returns
        // false when there is no current item.
        new TimesheetWriter(DatabasePaths.forDocuments(user))
                .updateTimesheetFields(this.timesheets.getCurrent().getUserKey(), fields);
    }

    @Override
    public void close()
    {
        // Callbacks are dropped first so the teardown in stopWatching sends no further events.
        this.callbacks.clear();
        this.userManager.removeListener(userListener);
        stopWatching();
    }

    public void clockIn(String reason, Location location)
    {
        // The clock-in is written only when canSubmit returns false.
        if (!canSubmit())
            new TimesheetWriter(DatabasePaths.forDocuments(user)).clockIn(reason, location);
    }

    public void clockOut(Location location)
    {
        if (!canSubmit())
            return;

        // Clocks out every key held by the collection, then calls wakeUp on the connection
        // manager.
        new TimesheetWriter(DatabasePaths.forDocuments(user))
                .clockOutAll(this.timesheets.getKeys(), location);
        this.sessionManager.wakeUp();
    }

    public String getActiveKey()
    {
        // Returns null while the collection is not ready or holds no items.
        if (isReady())
        {
            TimesheetItemWatcher item = this.timesheets.getCurrent();
            if (item != null)
                return item.getUserKey();
        }

        return null;
    }

    public User getUser()
    {
        return user;
    }

    public String getTimesheetDefinitionKey()
    {
        return timesheetDefinitionKey;
    }

    public boolean isReady()
    {
        // False while no user is signed in or no collection exists; otherwise the collection
        // decides.
        if (user != null && timesheets != null)
            return this.timesheets.isReady();

        return false;
    }
}
