/*
 * Exposes the team list as LiveData, merging local memberships from a TeamMemberCollection with
 * users loaded from the server. Each change updates private fields, then publishState builds a new
 * TeamListState and sets it as the value. setValue is the main-thread LiveData setter, so these
 * methods run on the main thread. release detaches the listener and closes the collection.
 */
package app.team;

import app.auth.Credentials;
import app.database.UserSessionManager;
import app.events.TeamMemberCollection;
import app.events.TeamMemberEntry;
import app.injection.AppSettings;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnSuccessListener;
import com.allator.probuild.app.data.server.responses.TeamUser;

import tasks.CancellableTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamViewModel extends MutableLiveData<TeamListState> {
    private final TeamMemberCollection dataSource;
    private final UserSessionManager session;
    /**
     * Raw server result of the last successful load. It is null before any load and after refresh.
     */
    private List teamUsers;
    /**
     * Each insertion into the local collection rebuilds the merged list. The other callbacks keep
     * the no-op defaults.
     */
    private final ListUpdateCallback loadListener = new NoOpListUpdateCallback<TeamMemberEntry>() {
        @Override
        public void onInserted(int index, String key, TeamMemberEntry userAccount) {
            rebuildMembers();
            publishState();
        }
    };
    /**
     * Set when a load starts and cleared by refresh. It is published as the state's loaded flag.
     */
    private boolean loadStarted;
    private Exception loadError;
    private CancellableTask loadTask;
    private List<TeamMember> members;

    public TeamViewModel(UserSessionManager session) {
        this.session = session;
        this.dataSource = new TeamMemberCollection(session);
        dataSource.addItemListener(loadListener);
        // Publishes at once with null members, so observers have a value straight away.
        publishState();
    }

    private void publishState() {
        TeamListState state = new TeamListState();
        state.setMembers(members);
        state.setResultList(teamUsers);
        state.setError(loadError);
        state.setLoaded(loadStarted);
        // Loading means a task exists that has neither finished nor been cancelled.
        state.setLoading(loadTask != null && !loadTask.isComplete() && !loadTask.isCanceled());
        setValue(state);
    }

    /**
     * Builds one member per membership entry when the collection is ready. Each server user is
     * then merged into the entry with the same team and user keys, or appended as a new member.
     * The result is sorted into a new list, so states already published keep their old list.
     */
    private void rebuildMembers() {
        List<TeamMember> entries = new ArrayList<>();
        if (dataSource.isReady()) {
            for (int i = 0; i < dataSource.getCount(); i++) {
                TeamMemberEntry entry = (TeamMemberEntry) dataSource.getValueAt(i);
                TeamMember member = new TeamMember(session);
                member.setMembership(entry);
                entries.add(member);
            }
        }
        if (teamUsers != null) {
            for (TeamUser teamUser : (List<TeamUser>) teamUsers) {
                TeamMember hint = new TeamMember(session);
                hint.setTeamUser(teamUser);
                // indexOf relies on TeamMember.equals, so a match needs both the team key and the
                // user key to be equal.
                int index = entries.indexOf(hint);
                if (index >= 0) {
                    entries.get(index).setTeamUser(teamUser);
                } else {
                    entries.add(hint);
                }
            }

        }
        Collections.sort(entries, new TeamMemberComparator(session, teamUsers));
        members = entries;
    }

    private void onUsersLoaded(List users) {
        teamUsers = users;
        rebuildMembers();
        publishState();
    }

    private void onLoadFailed(Exception e) {
        loadError = e;
        publishState();
    }

    /**
     * Cancels any load, drops the server users and rebuilds from local entries alone. loadError
     * stays until clearError.
     */
    public void refresh() {
        cancelLoad();
        teamUsers = null;
        loadStarted = false;
        rebuildMembers();
        publishState();
    }

    public void clearError() {
        loadError = null;
        publishState();
    }

    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
            publishState();
        }
    }

    public void release() {
        dataSource.removeItemListener(loadListener);
        dataSource.close();
    }

    public void loadUsers(Context context, AppSettings settings, Credentials authToken, String filter) {
        // Starts a load only if there is no task or the last one finished. Calls made while a load
        // is running are ignored.
        if (loadTask == null || loadTask.isComplete()) {
            loadTask = CancellableTask.wrap(new TeamListLoader(context, settings, authToken, filter));
            // Success stores the users and republishes. Failure stores the error without clearing
            // users from an earlier load.
            loadTask.addOnSuccessListener((OnSuccessListener<List>) users -> onUsersLoaded(users))
                    .addOnFailureListener(e -> onLoadFailed(e));
            loadStarted = true;
            publishState();
        }
    }
}
