/*
 * Base activity that, when a session is logged in, listens to three database locations (server
 * time offset, team info and the current user's public record) plus a PermissionMap, and turns
 * them into team data, a user account and a computed UserPermissions set. The team and user
 * listeners store their result. Then, only while isStarted() is true, they recompute permissions,
 * persist team data through the session manager, sign out on denial and notify registered
 * AuthStateListener objects. Otherwise they set a pending flag that onStart replays on the main
 * handler. Database listeners are added in onCreate and removed in onDestroy, guarded by the
 * listening flag, and OnlineService is bound in onStart and unbound in onStop. Subclasses react
 * through the onPermissionsChanged and onUserAccountUpdated hooks.
 */
package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.controller.services.OnlineService;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.global.PermissionMap;
import com.allator.probuild.app.model.global.UserAccess;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.util.DurationFormatUtils;
import com.allator.probuild.app.util.JsonUtils;
import app.database.Analytics;
import app.database.UserSessionManager;
import app.dialog.DateSettingsDialogFragment;
import app.events.TeamSummary;
import app.injection.AppSettings;
import app.listeners.ReadyListener;
import app.database2.DatabasePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthActivity extends ComponentActivityBase {

    private static final Logger logger = LoggerFactory.getLogger(AuthActivity.class);
    /**
     * Static and shared by every instance, so once set the clock-offset dialog is not shown again
     * while the class stays loaded.
     */
    private static boolean offsetWarningShown;
    UserSessionManager sessionManager2;
    /**
     * Binding with this connection keeps OnlineService bound while the activity is started; its
     * callbacks do nothing with the binder.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private final ValueEventListener serverOffsetListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            logger.error("Listener was cancelled.");
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The value may be null; LiveData hands it to the observer added in onCreate only
            // while this activity's lifecycle is at least started.
            Long value = dataSnapshot.getValue(Long.class);
            serverOffsetData.setValue(value);
        }
    };
    private final ValueEventListener teamListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            handleDatabaseError(error);
        }
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            TeamInfo team = JsonUtils.fromSnapshot(dataSnapshot, TeamInfo.class);
            // Later snapshots update the existing TeamSummary in place, so objects already handed
            // to listeners see the new info; the first one builds it with the current user's team
            // encryptor and key.
            if (teamData != null) {
                teamData.setEncryptedInfo(team);
            } else {
                // currentUser is non-null here because this listener is only added in onCreate
                // after currentUser is assigned.
                teamData = new TeamSummary(currentUser.getTeamDataEncryptor(), currentUser.getTeamKey(), team);
            }
            onTeamChanged();
        }
    };
    private final ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            handleDatabaseError(error);
        }
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            UserData user = JsonUtils.fromSnapshot(dataSnapshot, UserData.class);
            // As with the team, later snapshots update the same UserListItem, and the first one
            // builds it from the settings and the current user's encryptor and user key.
            if (userAccount != null) {
                userAccount.setUserData(user);
            } else {
                userAccount = new UserListItem(versionInfo2, currentUser.getTeamDataEncryptor(),
                        currentUser.getUserKey(), user);
            }
            onUserChanged();
        }
    };
    private final ReadyListener permissionsListener = new ReadyListener() {
        @Override
        public void onReady() {
            // Permissions can become ready while the activity is stopped; in that case nothing is
            // applied here and onStart posts applyPermissions once it sees isLoaded().
            if (isStarted() && !permissionsApplied) {
                applyPermissions();
            }
        }
    };
    /**
     * Main-thread handler used to defer listener delivery and pending updates until after the
     * current callback returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<Long> serverOffsetData = new MutableLiveData<>();
    /**
     * Holds AuthStateListener objects; addStateListener keeps out duplicates.
     */
    private final List stateListeners = new ArrayList();
    private User currentUser;
    private TeamSummary teamData;
    private UserListItem userAccount;
    /**
     * Role used in the last permission computation; onUserChanged recomputes only when the user's
     * role differs from it.
     */
    private String lastRole;
    /**
     * Starts empty and is replaced by the session's cached permissions in onCreate when logged in.
     */
    private UserPermissions permissions = new UserPermissions();
    private PermissionMap globalPermissions;
    /**
     * Set after the first complete applyPermissions, which guarantees one permissions broadcast
     * even when the computed set equals the cached one.
     */
    private boolean permissionsApplied;
    private boolean serviceBound;
    private DatabaseReference serverOffsetRef;
    private boolean listening;
    private DatabaseReference teamRef;
    private DatabaseReference userRef;
    AppSettings versionInfo2;
    /**
     * Set when a team or user snapshot arrives while not started; onStart clears the flag and
     * posts the matching handler.
     */
    private boolean pendingTeamUpdate;
    private boolean pendingUserUpdate;
    /**
     * Sticky: once a read is denied, every later signOutIfDenied call logs the user out.
     */
    private boolean permissionDenied;

    private void handleDatabaseError(DatabaseError error) {
        // Only PERMISSION_DENIED is acted on. When stopped, the logout waits for onStart, which
        // always calls signOutIfDenied.
        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            permissionDenied = true;
            if (isStarted()) {
                signOutIfDenied();
            }
        }
    }

    private void onTeamChanged() {
        // Permissions are recomputed and announced first, then the session is updated and a denial
        // checked, and team listeners hear last.
        if (isStarted()) {
            applyPermissions();
            persistTeamData();
            signOutIfDenied();
            notifyTeamChanged();
        } else {
            pendingTeamUpdate = true;
        }
    }

    private void onUserChanged() {
        if (isStarted()) {
            // Permissions depend on the role, so they are recomputed only when it changed, for
            // example from role A to role B; a role-unchanged update goes straight to persisting
            // and notifying.
            if (userAccount != null && userAccount.getUserData() != null &&
                    !TextUtils.equals(lastRole, userAccount.getUserData().getRole())) {
                applyPermissions();
            }
            persistTeamData();
            signOutIfDenied();
            notifyUserChanged();
        } else {
            pendingUserUpdate = true;
        }
    }

    private void showServerTimeWarning(long offset) {
        // The dialog appears only if none with this tag is attached and none was shown earlier;
        // the offset is logged on every call.
        if (!offsetWarningShown && getSupportFragmentManager().findFragmentByTag(DateSettingsDialogFragment.class.getName()) == null) {
            DateSettingsDialogFragment.newInstance(offset).show(getSupportFragmentManager(),
                    DateSettingsDialogFragment.class.getName());
            offsetWarningShown = true;
        }
        logger.error("Server offset time by " + DurationFormatUtils.formatHoursMinutes(this, offset));
    }

    private void applyPermissions() {
        // Needs team data, user data and loaded global permissions; until all exist it returns
        // without setting permissionsApplied, so onStart or a later snapshot tries again.
        if (teamData != null && userAccount != null && userAccount.getUserData() != null && globalPermissions.isLoaded()) {
            lastRole = userAccount.getUserData().getRole();
            UserPermissions update = new UserPermissions();
            // The user's roles go into the new set, then each global permission key is granted if
            // the user's global key is on its extra list or the current role is allowed. With
            // three entries where entry 0 allows the role and entry 2 lists the user's key, the
            // set holds keys 0 and 2.
            for (String role : (Set<String>) userAccount.getRoles()) {
                update.addRole(role);
            }
            for (int i=0; i < globalPermissions.getCount(); i++) {
                UserAccess userAccess = globalPermissions.getItem(i);
                if (userAccess.isExtraAllowed(userAccount.getGlobalUserKey()) ||
                        userAccess.isAllowed(lastRole)) {
                    update.addPermission(globalPermissions.getKey(i));
                }
            }
            // A changed set is stored, broadcast and cached in the session; an unchanged set is
            // still broadcast on the first apply, so the subclass hook and listeners hear
            // permissions at least once.
            if (!permissions.equals(update)) {
                permissions = update;
                notifyPermissionsChanged();
                sessionManager2.cachePermissions(currentUser, update);
            } else if (!permissionsApplied) {
                notifyPermissionsChanged();
            }
            Analytics.setRole(lastRole);
            permissionsApplied = true;
        }
    }

    private void persistTeamData() {
        // Skipped until the user, the team and the account are all known.
        if (currentUser != null && teamData != null && userAccount != null) {
            sessionManager2.onTeamInfoChanged(currentUser.getUserKey(),
                    teamData.getEncryptedInfo(),
                    userAccount.getUserData());
        }
    }

    private void signOutIfDenied() {
        // Nothing happens without a current user or while finishing; otherwise a denial or a
        // logged-out user triggers logout.
        if (currentUser != null && !isFinishing()) {
            if (permissionDenied || !currentUser.isLoggedIn()) {
                logger.warn("Permission denied or user not logged in, signing out user: loggedIn=" + currentUser.isLoggedIn());
                sessionManager2.logout(this);
            }
        }
    }

    public static AuthActivity requireAuthActivity(Activity activity) {
        // Casts a host activity to AuthActivity and throws IllegalArgumentException for any other
        // activity type.
        if (activity instanceof AuthActivity) {
            return (AuthActivity) activity;
        } else {
            throw new IllegalArgumentException("All activities must extend AuthActivity.");
        }
    }


    // Warns when the device clock differs from the server by more than five minutes.
    private void checkServerOffset(Long offset) {
        // 5 * 60 * 1000L is 300000 ms; an offset of -360000 passes through Math.abs and warns,
        // while null or 299999 does not.
        if (offset != null && Math.abs(offset) > 5 * 60 * 1000L) {
            showServerTimeWarning(offset);
        }
    }

    private void notifyStateListener(AuthStateListener listener) {
        deliverState(listener);
    }

    private void deliverState(AuthStateListener listener) {
        // Gives a single listener the current state: team and account only once loaded,
        // permissions always, and nothing at all while stopped.
        if (isStarted()) {
            if (teamData != null) {
                listener.onTeamDataChanged(teamData);
            }
            if (userAccount != null) {
                listener.onUserAccountChanged(userAccount);
            }
            listener.onPermissionsChanged(permissions);
        }
    }

    private void notifyPermissionsChanged() {
        // The subclass hook runs before the registered listeners.
        if (isStarted()) {
            onPermissionsChanged(permissions);
            for (AuthStateListener listener : (List<AuthStateListener>) stateListeners) {
                listener.onPermissionsChanged(permissions);
            }
        }
    }

    private void notifyTeamChanged() {
        if (isStarted() && teamData != null) {
            for (AuthStateListener listener : (List<AuthStateListener>) stateListeners) {
                listener.onTeamDataChanged(teamData);
            }
        }
    }

    private void notifyUserChanged() {
        if (isStarted() && userAccount != null) {
            // The subclass hook sees the account before the registered listeners do.
            onUserAccountUpdated(userAccount);
            for (AuthStateListener listener : (List<AuthStateListener>) stateListeners) {
                listener.onUserAccountChanged(userAccount);
            }
        }
    }

    protected void onPermissionsChanged(UserPermissions permissions) { }

    protected void onUserAccountUpdated(UserListItem account) { }

    public void addStateListener(AuthStateListener listener) {
        // Duplicates are ignored. The initial state is delivered on a later main-loop turn, and
        // isStarted() is checked then, not now.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            handler.post(() -> notifyStateListener(listener));
        }
    }

    public void removeStateListener(AuthStateListener listener) {
        // Does nothing if the listener is absent; an initial delivery already posted for it still
        // runs.
        stateListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch with both team and user keys switches the session to that stored user when it
        // differs from the current one, before the login check below, so the listeners attach to
        // that user's data.
        String pushTeamKey = getIntent().getStringExtra("bareteam.extra.team_key");
        String pushUserKey = getIntent().getStringExtra("bareteam.extra.user_key");
        if (pushTeamKey != null && pushUserKey != null) {
            User pushUser = sessionManager2.findUser(pushTeamKey, pushUserKey);
            if (pushUser != null && !sessionManager2.getCurrentUser().equals(pushUser)) {
                sessionManager2.switchUser(pushUser);
            }
        }
        // Tied to this activity's lifecycle, so the observer is removed on destroy.
        serverOffsetData.observe(this, offset -> checkServerOffset(offset));
        if (sessionManager2.isLoggedIn()) {
            currentUser = sessionManager2.getCurrentUser();
            // Cached permissions serve until applyPermissions computes fresh ones.
            permissions = sessionManager2.getPermissions(currentUser);
            DatabasePaths paths = DatabasePaths.forDocuments(currentUser);
            serverOffsetRef = paths.serverTimeOffset().ref();
            serverOffsetRef.addValueEventListener(serverOffsetListener);
            teamRef = paths.teamInfo().ref();
            teamRef.addValueEventListener(teamListener);
            userRef = paths.publicUser(currentUser.getUserKey()).ref();
            userRef.addValueEventListener(userListener);
            globalPermissions = new PermissionMap(paths);
            globalPermissions.addReadyListener(permissionsListener);
            // Records that all four registrations exist, so onDestroy removes them only when they
            // were made.
            listening = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listening) {
            serverOffsetRef.removeEventListener(serverOffsetListener);
            teamRef.removeEventListener(teamListener);
            userRef.removeEventListener(userListener);
            globalPermissions.removeReadyListener(permissionsListener);
            listening = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sessionManager2.isLoggedIn()) {
            // serviceBound lets onStop unbind only a connection made here.
            bindService(OnlineService.createIntent(this), serviceConnection, Context.BIND_AUTO_CREATE);
            // Covers permissions that became ready while stopped, when permissionsListener skipped
            // applying.
            if (!permissionsApplied && globalPermissions != null && globalPermissions.isLoaded()) {
                handler.post(this::applyPermissions);
            }
            // Each flag is cleared now, and its handler runs after onStart returns.
            if (pendingTeamUpdate) {
                handler.post(this::onTeamChanged);
                pendingTeamUpdate = false;
            }
            if (pendingUserUpdate) {
                handler.post(this::onUserChanged);
                pendingUserUpdate = false;
            }
            serviceBound = true;
        }
        // Runs even when not logged in; it acts only if onCreate set a current user, and it
        // carries out a denial that arrived while stopped.
        signOutIfDenied();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded so onStop unbinds only after a bind in onStart.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public TeamSummary getTeamData() {
        return teamData;
    }

    /**
     * Receives state from deliverState when added and from the notify methods on later changes.
     */
    public interface AuthStateListener {
        void onUserAccountChanged(UserListItem account);
        void onPermissionsChanged(UserPermissions permissions);
        void onTeamDataChanged(TeamSummary team);
    }


}
