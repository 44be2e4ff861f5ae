/*
 * Collects a user's role and permission names into two sorted sets and answers yes/no questions by
 * membership: each can method and isTimesheetNotesMandatory test one fixed permission name, and
 * isAdmin tests for UserData's admin role name. equals and hashCode cover both sets, so two
 * objects built by adding the same names in any order are equal and hash alike.
 */
package com.allator.probuild.app.data.users;

import java.util.TreeSet;

public class UserPermissions {
    private static final String PERMISSION_CREATE_AND_EDIT_CLIENTS = "createAndEditClients";

    private static final String PERMISSION_CREATE_AND_EDIT_DOCUMENTS = "createAndEditDocuments";

    private static final String PERMISSION_CREATE_AND_EDIT_PROJECTS = "createAndEditProjects";

    private static final String PERMISSION_EDIT_TIMESHEETS = "editTimesheets";

    private static final String PERMISSION_MANDATORY_TIMESHEET_NOTES = "mandatoryTimesheetNotes";

    private static final String PERMISSION_TEAM_MAP = "teamMap";

    /**
     * TreeSet keeps names sorted and unique, so adding a name twice has no effect; adding null
     * throws NullPointerException because natural String ordering cannot compare it.
     */
    private TreeSet<String> permissions = new TreeSet<>();

    private TreeSet<String> roles = new TreeSet<>();

    public void addPermission(String permission) {
        this.permissions.add(permission);
    }

    public void addRole(String role) {
        this.roles.add(role);
    }

    public boolean canModifyClients() {
        return permissions != null && permissions.contains(PERMISSION_CREATE_AND_EDIT_CLIENTS);
    }

    public boolean canModifyDocuments() {
        return permissions != null && permissions.contains(PERMISSION_CREATE_AND_EDIT_DOCUMENTS);
    }

    public boolean canModifyProjects() {
        return permissions != null && permissions.contains(PERMISSION_CREATE_AND_EDIT_PROJECTS);
    }

    public boolean canModifyTimesheets() {
        return permissions != null && permissions.contains(PERMISSION_EDIT_TIMESHEETS);
    }

    public boolean canViewTeamMap() {
        return permissions != null && permissions.contains(PERMISSION_TEAM_MAP);
    }

    /**
     * Set equality ignores insertion order, so adding "a" then "b" equals adding "b" then "a".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserPermissions that = (UserPermissions) o;
        return roles.equals(that.roles) && permissions.equals(that.permissions);
    }

    public TreeSet<String> getPermissions() {
        return permissions;
    }

    public TreeSet<String> getRoles() {
        return roles;
    }

    /**
     * Mixes the two set hashes with the usual factor 31, covering the same two sets as equals so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = roles.hashCode();
        result = 31 * result + permissions.hashCode();
        return result;
    }

    /**
     * Checks roles, not permissions, and only for UserData's admin name; any other role, such as
     * manager, gives false.
     */
    public boolean isAdmin() {
        return roles != null && roles.contains(UserData.ROLE_TEAM_ADMIN);
    }

    public boolean isTimesheetNotesMandatory() {
        return permissions != null && permissions.contains(PERMISSION_MANDATORY_TIMESHEET_NOTES);
    }
}
