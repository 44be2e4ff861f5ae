/*
 * Pages the public users node and wraps each raw snapshot value, converted to UserData, in an
 * ActiveTimesheetWatcher. Visibility drops deleted users, optionally users who never logged in,
 * the current user unless currentUserFirst is set, and any key outside an allowed set. Ordering
 * puts the current user at the head when currentUserFirst is set, and otherwise uses the session
 * comparison. Watchers report changes back through onUpdate, which feeds them into updateValue.
 * Every setter reruns the filter over all items.
 */
package com.allator.probuild.app.model.users;

import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.FirebasePagingArray;
import app.listeners.ItemChangeListener;
import app.listeners.KeyedSnapshot;

import android.text.TextUtils;

import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked"})
public class UserListSelection extends FirebasePagingArray implements ItemChangeListener {

    private final AppSettings taskRunner;
    private final User currentUser;
    private final DatabasePaths sessionSettings;

    private boolean currentUserFirst;
    private boolean onlyLoggedIn;
    private boolean watchLocations;

    // Null means no restriction; an empty set hides every user.
    private Set allowedUserKeys;

    public UserListSelection(AppSettings taskRunner, User currentUser, DatabasePaths sessionSettings) {
        super(sessionSettings.publicUsers().ref(), ActiveTimesheetWatcher.class);
        this.taskRunner = taskRunner;
        this.currentUser = currentUser;
        this.sessionSettings = sessionSettings;
    }

    @Override
    protected void releaseValue(String key, Object value) {
        this.releaseItem(key, (ActiveTimesheetWatcher) value);
    }

    @Override
    protected Object mergeValue(String key, Object currentValue, Object newValue) {
        return this.updateItem(key, (ActiveTimesheetWatcher) currentValue, newValue);
    }

    @Override
    protected boolean acceptItem(int index, String key, Object newValue) {
        return isItemVisible(index, key, (ActiveTimesheetWatcher) newValue);
    }

    // watchLocations is passed only when a watcher is created. Later setWatchLocations calls
    // refilter but do not change existing watchers.
    @Override
    protected ActiveTimesheetWatcher createValue(String key, Object newValue) {
        // The raw snapshot value is a Map and is converted to UserData before the watcher is
        // built.
        UserData data = (UserData) JsonUtils.fromMap((Map) newValue, UserData.class);
        return new ActiveTimesheetWatcher(this.taskRunner, this, this.currentUser, this.sessionSettings, key, data, this.watchLocations);
    }

    public void setCurrentUserFirst(boolean currentUserFirst) {
        this.currentUserFirst = currentUserFirst;
        // Each setter refilters, even when the value is unchanged.
        this.reapplyFilter();
    }

    public void setOnlyLoggedIn(boolean onlyLoggedIn) {
        this.onlyLoggedIn = onlyLoggedIn;
        this.reapplyFilter();
    }

    public void setWatchLocations(boolean watchLocations) {
        this.watchLocations = watchLocations;
        this.reapplyFilter();
    }

    public void setAllowedUserKeys(Set allowedUserKeys) {
        this.allowedUserKeys = allowedUserKeys;
        this.reapplyFilter();
    }

    protected void releaseItem(String key, ActiveTimesheetWatcher watcher) {
        // A watcher leaving the list is stopped.
        watcher.stop();
    }

    protected boolean isItemVisible(int index, String key, ActiveTimesheetWatcher value) {
        // For example, with currentUserFirst false the current user's key is filtered out; with it
        // true the user is kept and sorted first.
        return super.acceptItem(index, key, value)
                && !value.getSession().isDeleted()
                && (this.onlyLoggedIn == false || value.getSession().hasLoggedIn())
                && (this.currentUserFirst == true || TextUtils.equals(key, this.currentUser.getUserKey())== false)
                && (this.allowedUserKeys == null || this.allowedUserKeys.contains(key));
    }

    protected ActiveTimesheetWatcher updateItem(String key, ActiveTimesheetWatcher currentValue, Object newValue) {
        // Keeps the same watcher instance and only swaps its data, so its own state survives the
        // update.
        UserData data = (UserData) JsonUtils.fromMap((Map) newValue, UserData.class);
        currentValue.updateUserData(data);
        return currentValue;
    }

    @Override
    public int compareNonNull(KeyedSnapshot first, KeyedSnapshot second) {
        // The current user sorts before anyone else; everyone else is ordered by session
        // comparison.
        if (this.currentUserFirst) {
            if (TextUtils.equals(this.currentUser.getUserKey(), first.getKey())) {
                return -1;
            } else if (TextUtils.equals(this.currentUser.getUserKey(), second.getKey())) {
                return 1;
            }
        }
        return ((ActiveTimesheetWatcher) first.getValue()).getSession().compare(((ActiveTimesheetWatcher) second.getValue()).getSession());
    }

    @Override
    public void onUpdate(String key, Object value) {
        // Watchers created here get this list as their listener, so their change reports come back
        // through updateValue.
        this.updateValue(key, value);
    }

    @Override
    protected int findPosition(KeyedSnapshot key) {
        // With currentUserFirst set, the current user's position is 0 only if that user already
        // sits at index 0, and otherwise -1, without using the parent's search.
        if (this.currentUserFirst && TextUtils.equals(this.currentUser.getUserKey(), key.getKey())) {
            if (getCount() > 0 && TextUtils.equals(this.currentUser.getUserKey(), this.getKeyAt(0))) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return super.findPosition(key);
        }
    }
}
