/*
 * Holds the roles read from the global roles path in a paging array typed to Role, with lookups by
 * key and by position cast to Role.
 */
package com.allator.probuild.app.model.global;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;

import com.allator.probuild.app.data.global.Role;

/**
 * The global roles, by key, in their order weight.
 */
public class RoleMap extends FirebasePagingArray<Role> {

    public RoleMap(DatabasePaths paths) {
        super(paths.globalRoles().ref(), Role.class);
    }

    public Role getRoleByKey(String roleKey) {
        return (Role) getValueByKey(roleKey);
    }

    @Override
    public Role getValueAt(int position) {
        return (Role) super.getValueAt(position);
    }

    @Override
    protected int compareNonNull(KeyedSnapshot keyedSnapshot, KeyedSnapshot keyedSnapshot2) {
        // Sort order is Role's own compareTo on the two snapshot values.
        return ((Role) keyedSnapshot.getValue()).compareTo((Role) keyedSnapshot2.getValue());
    }
}
