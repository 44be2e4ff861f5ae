/*
 * Keeps two live Firebase listeners for one permission, one on the team's role overrides and one
 * on per-user grants. Every change is reported to the owning PermissionMap, which updates the
 * entry and notifies its observers. Both maps start null and become non-null on the first read or
 * on a cancelled read, and isLoaded checks exactly that. The listeners attach in the constructor
 * and detach in close, which the owner calls when it releases the entry.
 */
package com.allator.probuild.app.model.global;

import app.database2.DatabasePaths;

import com.allator.probuild.app.data.global.Permission;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One permission and who holds it in the team. The roles allowed are the permission's default
 * access with the team's overrides (teams/T/info/access/KEY, role to true or false) on top; the
 * extra users are those set true under teams/T/info/accessByUser/KEY. Loaded once both team nodes
 * have been read.
 */
public class UserAccess {

    private final String key;
    private final PermissionMap owner;
    private final DatabaseReference accessRef;
    private final DatabaseReference extraRef;
    private Permission permission;
    private Map<String, Object> access;
    private Map<String, Object> extra;
    /**
     * Once true, changed() stops forwarding to the owner, even if a listener still fires.
     */
    private boolean closed;

    private final ValueEventListener accessListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            access = toMap(snapshot.getValue());
            changed();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // A failed read keeps any map already received and otherwise uses an empty one. The
            // entry then still counts as loaded, so PermissionMap.isReady can become true instead
            // of waiting on it.
            if (access == null) {
                access = new HashMap<>();
            }
            changed();
        }
    };

    private final ValueEventListener extraListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            extra = toMap(snapshot.getValue());
            changed();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            changed();
        }
    };

    UserAccess(DatabasePaths paths, String key, Permission permission, PermissionMap owner) {
        this.key = key;
        this.permission = permission;
        this.owner = owner;
        accessRef = paths.teamAccess(key).ref();
        extraRef = paths.teamAccessByUser(key).ref();
        accessRef.addValueEventListener(accessListener);
        extraRef.addValueEventListener(extraListener);
    }

    private static Map<String, Object> toMap(Object value) {
        // Anything that is not a map, including null for an absent node, becomes an empty map, so
        // an absent node reads as loaded with no entries.
        return value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<>();
    }

    private void changed() {
        if (!closed && owner != null) {
            owner.onAccessChanged(key);
        }
    }

    public Permission getPermission() {
        return permission;
    }

    /**
     * Unlike the listeners, this does not call changed().
     */
    void setPermission(Permission permission) {
        this.permission = permission;
    }

    public boolean isLoaded() {
        return access != null && extra != null;
    }

    public Set<String> getAllowedKeys() {
        Set<String> keys = new HashSet<>();
        if (permission != null && permission.getDefaultAccess() != null) {
            for (Map.Entry<String, Boolean> entry : permission.getDefaultAccess().entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    keys.add(entry.getKey());
                }
            }
        }
        // Overrides apply after defaults: true adds the role and any other value removes it.
        // Example: defaults {admin:true, worker:true} with overrides {worker:false, guest:true}
        // give {admin, guest}.
        if (access != null) {
            for (Map.Entry<String, Object> entry : access.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    keys.add(entry.getKey());
                } else {
                    keys.remove(entry.getKey());
                }
            }
        }
        return keys;
    }

    public Set<String> getExtraKeys() {
        Set<String> keys = new HashSet<>();
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                // Only entries that are exactly true count, so false or non-boolean values grant
                // nothing.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    keys.add(entry.getKey());
                }
            }
        }
        return keys;
    }

    public boolean isAllowed(String roleKey) {
        return roleKey != null && getAllowedKeys().contains(roleKey);
    }

    public boolean isExtraAllowed(String userKey) {
        return userKey != null && getExtraKeys().contains(userKey);
    }

    void close() {
        // The flag is set before removal, so a callback arriving during close is ignored too.
        closed = true;
        accessRef.removeEventListener(accessListener);
        extraRef.removeEventListener(extraListener);
    }
}
