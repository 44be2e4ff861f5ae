/*
 * Turns UserListSelection's watcher list into a list of UserAvatarLoader entries and shows only
 * the users that have an avatar image ready. Each ActiveTimesheetWatcher from the inner list
 * becomes a loader that is created once, updated in place and cancelled on removal. An optional
 * filter also hides users whose loader reports no avatar. Order follows the session comparison of
 * each loader's user item.
 */
package com.allator.probuild.app.model.users;

import app.database2.DatabasePaths;
import app.listeners.DelegatingSnapshotArray;
import app.listeners.ItemChangeListener;
import app.listeners.KeyedSnapshot;
import app.ui.injection.BadgeBitmapRenderer;

import com.allator.probuild.barestorage.BareStorageManager;

public class SelectableUserList  extends DelegatingSnapshotArray implements ItemChangeListener {

    private final BareStorageManager storage;
    private final BadgeBitmapRenderer userMapper;
    private final DatabasePaths settings;

    private boolean filterActive;

    public SelectableUserList(BareStorageManager storage, DatabasePaths settings, UserListSelection snapshotArray, BadgeBitmapRenderer userMapper) {
        super(snapshotArray);
        this.storage = storage;
        this.settings = settings;
        this.userMapper = userMapper;
    }

    @Override
    protected void releaseValue(String key, Object value) {
        // A removed entry's loader is cancelled so it stops loading.
        this.releaseItem(key, (UserAvatarLoader) value);
    }

    @Override
    protected Object mergeValue(String key, Object currentValue, Object newValue) {
        // Keeps the existing loader and hands it the new watcher instead of creating a new loader.
        return this.updateItem(key, (UserAvatarLoader) currentValue, newValue);
    }

    @Override
    protected boolean acceptItem(int index, String key, Object newValue) {
        return isItemVisible(index, key, (UserAvatarLoader) newValue);
    }

    @Override
    protected UserAvatarLoader createValue(String key, Object newValue) {
        // The incoming value is the inner list's ActiveTimesheetWatcher; this list is passed as
        // the loader's listener.
        return new UserAvatarLoader(this.storage, this, this.userMapper, this.settings, (ActiveTimesheetWatcher) newValue);
    }

    protected void releaseItem(String key, UserAvatarLoader watcher) {
        watcher.cancel();
    }

    protected boolean isItemVisible(int index, String key, UserAvatarLoader value) {
        // A loader without a bitmap is always hidden, even with the filter off; the filter only
        // adds the hasAvatar check.
        return (!this.filterActive || value.hasAvatar()) && value.getAvatarBitmap() != null;
    }

    public void setFilterActive(boolean active) {
        // Refilters only on an actual change, since reapplyFilter reruns acceptItem over every
        // entry.
        if (this.filterActive != active) {
            this.filterActive = active;
            this.reapplyFilter();
        }
    }

    protected UserAvatarLoader updateItem(String key, UserAvatarLoader watcher, Object value) {
        watcher.updateUserPublicListItem((ActiveTimesheetWatcher) value);
        return watcher;
    }

    @Override
    protected int compareNonNull(KeyedSnapshot first, KeyedSnapshot second) {
        // Compares the sessions of the two loaders' user items, the same comparison
        // UserListSelection uses for its ordering.
        return ((UserAvatarLoader) first.getValue()).getUserPublicListItem().getSession().compare(((UserAvatarLoader) second.getValue()).getUserPublicListItem().getSession());
    }

}
