package com.allator.probuild.app.model.global;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;

import com.allator.probuild.app.data.global.Permission;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Map;

/**
 * The global permissions (features), by key, in their order weight. Each entry is a UserAccess
 * that also follows the team's settings for that permission.
 */
public class PermissionMap extends FirebasePagingArray<UserAccess> {

    private final DatabasePaths paths;

    public PermissionMap(DatabasePaths paths) {
        super(paths.globalFeatures().ref(), Permission.class);
        this.paths = paths;
    }

    private static Permission toPermission(Object value) {
        return value instanceof Map ? (Permission) JsonUtils.fromMap((Map) value, Permission.class) : null;
    }

    /** Ready, and every entry has its team settings. */
    public boolean isLoaded() {
        if (!super.isReady()) {
            return false;
        }
        for (int i = 0; i < getCount(); i++) {
            if (!getItem(i).isLoaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ready for its readers only once every entry has its team settings too: the editors seed
     * their selections from the first ready call (an entry that loads later calls again).
     */
    @Override
    public boolean isReady() {
        return isLoaded();
    }

    @Override
    public UserAccess getValueAt(int position) {
        return (UserAccess) super.getValueAt(position);
    }

    @Override
    public UserAccess getValueByKey(String key) {
        return (UserAccess) super.getValueByKey(key);
    }

    // Told by an entry whose team settings changed.
    void onAccessChanged(String key) {
        updateValue(key, "access");
        notifyObservers();
    }

    @Override
    protected Object createValue(String key, Object value) {
        return new UserAccess(paths, key, toPermission(value), this);
    }

    @Override
    protected Object mergeValue(String key, Object prev, Object value) {
        UserAccess access = (UserAccess) prev;
        access.setPermission(toPermission(value));
        return access;
    }

    @Override
    protected int compareNonNull(KeyedSnapshot keyedSnapshot, KeyedSnapshot keyedSnapshot2) {
        Permission permission = ((UserAccess) keyedSnapshot.getValue()).getPermission();
        Permission permission2 = ((UserAccess) keyedSnapshot2.getValue()).getPermission();
        if (permission == null || permission2 == null) {
            return permission == null ? (permission2 == null ? 0 : -1) : 1;
        }
        return permission.compareTo(permission2);
    }

    @Override
    protected void releaseValue(String key, Object obj) {
        ((UserAccess) obj).close();
    }
}
