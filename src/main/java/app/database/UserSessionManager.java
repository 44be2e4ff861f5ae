/*
 * Keeps the device's list of signed-in users, which one is current, and a memory cache of each
 * user's permissions. The constructor loads users from the repository and restores the current
 * user from the stored key, and initialize then enables sync for every stored user, loads their
 * permission files and reconciles storage observers. Logging in runs a UserLoader on a background
 * executor and then activates the result, while logout and reset undo that work. Listeners always
 * receive the current user on the main thread. Repository writes and permission-file writes share
 * one single-thread executor, so they run one at a time in the order queued.
 */
package app.database;

import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.injection.ConnectionLifecycle;
import com.allator.probuild.barestorage.BareStorageManager;
import app.store2.UserResourceStore;
import com.allator.probuild.app.userstore.UserRepository;
import com.allator.probuild.app.model.users.UserLoader;
import com.allator.probuild.app.model.users.User;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.JsonReader;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.DeviceState;
import com.allator.probuild.app.data.users.ServerLoginState;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.data.users.UserPermissions;
import logging.Logger2;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.ui.NewUserActivity;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.NullSafeUtils;
import files.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

public class UserSessionManager implements ConnectionLifecycle {

    /**
     * A listener so we can get updates when the user has changed.
     */
    public interface SessionListener {
        void onUserChanged(User user);
    }

    /**
     * Static, so every instance shares it; being single-threaded, a save queued after a delete for
     * the same user runs after that delete.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final AppSettings session;
    private final BareStorageManager storage;
    private final UserRepository repository;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SyncManager sessionTracker;
    /**
     * Holds SessionListener instances; addListener keeps entries unique, and the list is read on
     * the main thread by invokeAllListeners.
     */
    private final List listeners = new ArrayList<>();
    /**
     * Loaded once here; getUsers hands out this same list, so callers see later adds, replacements
     * and removals.
     */
    private final List users;
    /**
     * Keyed by the team key followed directly by the user key; cachePermissions, initialize and
     * getPermissions all build the key the same way.
     */
    private final Map permissionsCache = new ConcurrentHashMap<>();
    private User currentUser;

    public UserSessionManager(
            AppSettings session,
            BareStorageManager storage,
            UserRepository repository,
            SyncManager sessionTracker
    ) {
        this.session = session;
        this.storage = storage;
        this.repository = repository;
        this.sessionTracker = sessionTracker;

        users = this.repository.loadUsers();
        // Stays null when no key is stored or the stored key matches no loaded user.
        currentUser = findUserByKey(session.getCurrentUserKey());
    }

    public Task loginUser(
            DeviceState hardLoggedInDevice,
            TeamUser loggedInUser,
            ServerLoginState loginState
    ) {
        // UserLoader runs on the shared executor; only on success does activateUser run, so a
        // failed load leaves the session unchanged.
        return Tasks.call(executor, new UserLoader(
                        AppContext.requireInstance(),
                        hardLoggedInDevice,
                        loggedInUser,
                        loginState
                ))
                .addOnSuccessListener(user -> activateUser((User) user));
    }

    @Override
    public Function0 getCleanup() {
        return null;
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Posts the current user even when the listener was already registered, so a new
        // subscriber learns the state at once.
        notifyListener(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public void logout(Activity source) {
        if (currentUser != null) {
            // Unregister user sync observers
            clearUserStorage(currentUser);
            sessionTracker.setUserSync(currentUser, false);

            // Remove user secure info
            removeUser(currentUser);
            // removeUser already clears currentUser when it matches; this also covers a current
            // user absent from the list.
            currentUser = null;

        }

        if (users.isEmpty()) {
            signOutAll();
        } else {
            // Falls back to the most recently added user; currentUser is null here, so
            // switchUser's "already current" guard cannot block it.
            switchUser((User) users.get(users.size() - 1));
        }

        // The destination depends on the new current user's own logged-in flag, not merely on
        // whether one exists.
        if (isLoggedIn()) {
            source.startActivity(MainActivity.createIntent(source));
        } else {
            source.startActivity(NewUserActivity.createDefaultIntent(source));
        }


        source.finish();

        // Called after finish so the fade replaces the default exit animation.
        source.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void reset() {
        // The stored key is cleared first, so a restart after this point restores no current user.
        session.setCurrentUserKey(null);

        for (User user : (List<User>) users) {
            clearUserStorage(user);
            sessionTracker.setUserSync(user, false);
        }

        permissionsCache.clear();
        users.clear();
        currentUser = null;
        // The repository wipe is queued, while the memory state is already empty when listeners
        // are notified with null.
        executor.execute(repository::deleteAllUsers);
        notifyAllListeners();
    }

    public void onTeamInfoChanged(String teamKey, TeamInfo teamInfo, UserData userData) {

        if (currentUser != null && TextUtils.equals(teamKey, currentUser.getUserKey())) {

            if (teamInfo != null) {
                // Each flag is written and persisted only when it differs; if both differ, two
                // saves are queued.
                if (teamInfo.isPasswordRequired() != currentUser.isPasswordRequired()) {
                    currentUser.setPasswordRequired(teamInfo.isPasswordRequired());
                    updateUserInList(currentUser);
                }
            }

            if (userData != null && userData.isPasswordSetup() != currentUser.isPasswordSetup()) {
                currentUser.setPasswordSetup(userData.isPasswordSetup());
                updateUserInList(currentUser);
            }
        }
    }

    public void cachePermissions(User fromUser, UserPermissions permissions) {
        // The cache is updated synchronously so getPermissions sees the new value immediately;
        // only the file write is deferred.
        permissionsCache.put(fromUser.getTeamKey() + fromUser.getUserKey(), permissions);
        savePermissionsAsync(fromUser, permissions);
    }

    @Override
    public void initialize() {

        for (User user : (List<User>) users) {
            sessionTracker.setUserSync(user, true);

            // Reads each permissions file on the calling thread; a missing or unreadable file
            // still yields an empty UserPermissions entry.
            permissionsCache.put(user.getTeamKey() + user.getUserKey(), loadPermissionsFile(user));
        }

        cleanUpUsers();
        reportUserToCrashlytics();
    }

    public void switchUser(User user) {
        // A user must already be in the list, for example added by activateUser, before it can be
        // switched to.
        if (user == null
                || NullSafeUtils.equalsNullable(user, currentUser)
                || !users.contains(user)) {
            return;
        }

        // tracks the user.
        currentUser = user;
        // The key is stored and the list updated before listeners are notified, so they see the
        // new current user.
        session.setCurrentUserKey(currentUser.getUserKey());
        updateUserInList(currentUser);
        reportUserToCrashlytics();
        notifyAllListeners();
        sessionTracker.setUserSync(user, true);
        cleanUpUsers();
    }

    public User findUserByTeam(String teamKey) {

        for (User user : (List<User>) users) {
            if (TextUtils.equals(user.getTeamKey(), teamKey)) {
                return user;
            }
        }

        return null;
    }

    public User findUser(String teamKey, String userKey) {

        for (User user : (List<User>) users) {

            if (TextUtils.equals(user.getTeamKey(), teamKey)) {

                // A null userKey matches the first user of the team, as findUserByTeam does.
                if ((userKey == null) || TextUtils.equals(user.getUserKey(), userKey)) {
                    return user;
                }
            }
        }

        return null;
    }

    public UserPermissions getPermissions(User user) {
        UserPermissions permissions = (UserPermissions) permissionsCache.get(user.getTeamKey() + user.getUserKey());
        // Never returns null; a user with no cached entry gets a default UserPermissions.
        return permissions != null ? permissions : new UserPermissions();
    }


    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Finds a user based on their user key, if found.
     *
     * @param userKey The key to find a user
     * @return the user instance for the key if found.
     */
    public User findUserByKey(String userKey) {
        for (User user : (List<User>) users) {
            if (TextUtils.equals(user.getUserKey(), userKey)) {
                return user;
            }
        }

        return null;
    }

    public List getUsers() {
        return users;
    }

    public int indexOfUser(User user) {
        // Returns -1 both for null and for a user not in the list.
        return user != null ? users.indexOf(user) : -1;
    }

    public boolean isLoggedIn() {
        return currentUser != null && currentUser.isLoggedIn();
    }

    private void notifyListener(SessionListener listener) {
        mainHandler.post(() -> invokeListener(listener));
    }

    private void notifyAllListeners() {
        mainHandler.post(() -> invokeAllListeners());
    }

    private void cleanUpUsers() {
        // Paths removed from this list are kept; whatever remains after the loop belongs to no
        // listed user and is unregistered.
        List observerKeys = storage.getPaths();

        for (User user : (List<User>) getUsers()) {
            DatabasePaths docs = DatabasePaths.forDocuments(user);

            // Registers only when no observer exists, so repeated calls do not stack duplicate
            // stores; the team path is kept but not registered here.
            if (storage.hasNoObserver(docs.teamResources().path())) {
                storage.registerObserver(docs.teamResources().path(), new UserResourceStore(storage, docs.teamResources().path(), user));
            }

            observerKeys.remove(docs.teamResources().path());
            observerKeys.remove(docs.team().path());
        }

        // observer keys that aren't attached to users are removed.
        for (String observerKey : (List<String>) observerKeys) {
            storage.unregisterObserver(observerKey);
        }
    }

    private void savePermissionsAsync(User fromUser, UserPermissions permissions) {
        // Relative path teamKey/userKey/permissions.json under the app files directory, matching
        // what loadPermissionsFile reads.
        String path = fromUser.getTeamKey() + File.separator + fromUser.getUserKey() + File.separator + "permissions.json";
        String json = JsonUtils.toJson(permissions);
        executor.execute(() -> savePermissionsFile(path, json));
    }

    private static void savePermissionsFile(String path, String json) {
        try {
            File permissionsFile = new File(AppContext.requireInstance().getFilesDir(), path);

            // An empty JSON string deletes the file instead of writing it; a failed delete is only
            // logged.
            if (TextUtils.isEmpty(json)) {
                if (!permissionsFile.delete()) {
                    Logger2.warn("Failed to delete permissions file.");
                }

            } else {
                InputStream input = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

                // The parent must already be a directory or be created; otherwise the write is
                // skipped.
                if (permissionsFile.getParentFile() != null && (permissionsFile.getParentFile().isDirectory() && permissionsFile.getParentFile().exists() || permissionsFile.getParentFile().mkdirs())) {
                    OutputStream output = new FileOutputStream(permissionsFile);

                    try {
                        IoUtils.copy(input, output);
                    } finally {
                        // The output is closed even when the copy throws; any exception ends in
                        // the catch below and never reaches the caller.
                        IoUtils.closeQuietly(output);
                    }
                }
            }
            Logger2.info("Latest local permissions saved to disk.");
        } catch (Exception e) {
            Logger2.error(e, "Failed to save latest permissions.");
        }
    }

    private void persistUser(User user) {
        repository.saveUser(user);
    }

    private void updateUserInList(User user) {
        // Replaces the matching entry in place or appends a new one; persistence is queued on
        // every call, even when nothing changed.
        int index = users.indexOf(user);

        if (index < 0) {
            users.add(user);

        } else {
            users.set(index, user);
        }

        // save the user
        executor.execute(() -> persistUser(user));
    }

    private void signOutAll() {
        clearAllUserStorage();
        sessionTracker.resyncAllAsync();
        // Firebase sign-out comes after observers are cleared and a resync is requested.
        FirebaseAuth.getInstance().signOut();
    }

    private void clearAllUserStorage() {
        // Also drops the anonymous library-resource observer, which no user's clearUserStorage
        // covers.
        storage.unregisterObserver(DatabasePaths.anonymousDocuments().libraryResource(session).path());

        for (User user : (List<User>) getUsers()) {
            clearUserStorage(user);
        }
    }

    private void clearUserStorage(User user) {
        DatabasePaths docs = DatabasePaths.forDocuments(user);
        storage.unregisterObserver(docs.teamResources().path());
        storage.unregisterObserver(docs.team().path());
    }

    private void reportUserToCrashlytics() {

        if (currentUser != null) {
            // Writes the session's device info to the user's public device node before tagging
            // crash reports with the team, user and device keys.
            DatabasePaths.forDocuments(currentUser).publicUserDevice(currentUser.getUserKey(), currentUser.getDeviceKey()).ref().setValue(session.getDeviceInfo());
            FirebaseCrashlytics.getInstance().setCustomKey("teamKey", currentUser.getTeamKey());
            FirebaseCrashlytics.getInstance().setCustomKey("userKey", currentUser.getUserKey());
            FirebaseCrashlytics.getInstance().setCustomKey("deviceKey", currentUser.getDeviceKey());
        }

    }

    private void removeUser(User user) {
        int index = users.indexOf(user);

        if (index >= 0) {

            // Only a removal of the current user clears currentUser and the stored key.
            if (currentUser != null && currentUser.equals(user)) {
                currentUser = null;
                session.setCurrentUserKey(null);
            }

            users.remove(index);
        }

        // The wipe is queued even when the user was not found in the list.
        executor.execute(() -> wipeUserSecureInfo(user));
    }

    private void wipeUserSecureInfo(User user) {
        user.resetSecureInfoSilently();
        // Secure info is reset before the repository entry is deleted, both on the executor.
        repository.deleteUser(user);
    }

    private void activateUser(User user) {
        // Same steps as switchUser but without its guards, so a freshly loaded user is added to or
        // replaced in the list.
        currentUser = user;
        session.setCurrentUserKey(currentUser.getUserKey());
        updateUserInList(currentUser);

        reportUserToCrashlytics();
        notifyAllListeners();
        sessionTracker.setUserSync(user, true);
        cleanUpUsers();
    }


    private void invokeListener(SessionListener listener) {
        listener.onUserChanged(currentUser);
    }

    private void invokeAllListeners() {
        // The list is iterated directly, so a listener must not add or remove listeners inside
        // onUserChanged.
        for (Object _listener : listeners) {
            SessionListener listener = (SessionListener) _listener;
            listener.onUserChanged(currentUser);
        }
    }

    private UserPermissions loadPermissionsFile(User user) {

        try {
            String path = user.getTeamKey() + File.separator + user.getUserKey() + File.separator + "permissions.json";
            File permissionsFile = new File(AppContext.requireInstance().getFilesDir(), path);

            if (permissionsFile.exists()) {
                try (InputStream input = new FileInputStream(permissionsFile)) {
                    UserPermissions permissions = (UserPermissions) JsonUtils.fromJsonReader(new JsonReader(new InputStreamReader(input, StandardCharsets.UTF_8)), UserPermissions.class);
                    Logger2.info("Latest local permissions loaded from disk.");
                    return permissions;
                }
            }
        } catch (Exception e) {
            Logger2.error(e, "Failed to load in previously saved permissions.");
        }

        // Reached when the file is missing or reading or parsing fails, so callers always get a
        // permissions object.
        return new UserPermissions();
    }
}
