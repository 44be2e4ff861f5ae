/*
 * Models a project record made of a name, a description, string timestamps, a status string, an
 * address location, and maps of member users and per-user read state. Four status constants name
 * expected status values, but setStatus accepts any string. The two location checks carry the
 * Firebase database @Exclude annotation, so they are not handled as stored properties, and each
 * treats a null location as its own case.
 */
package com.allator.probuild.app.data.projects;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.allator.probuild.app.data.global.AddressLocation;

import java.util.HashMap;

@Keep
public class Project {

    public static final String STATUS_LEAD = "lead";
    public static final String STATUS_IN_PROGRESS = "inProgress";
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_PAID = "paid";

    private String clientKey;
    private String createdAt;
    private String createdBy;
    private String deletedAt;
    /**
     * Starts as an empty AddressLocation, so the location checks see a non-null object unless
     * setLocation is given null.
     */
    private AddressLocation location = new AddressLocation();
    private String name;
    private String description;
    private String lastModifiedAt;
    private String status;
    private String archivedAt;

    /**
     * Both maps start empty rather than null, and their getters return the live maps, so edits by
     * callers change this project.
     */
    private HashMap<String, ProjectUser> users = new HashMap<>();
    private HashMap<String, ProjectUserState> userStates = new HashMap<>();

    public String getArchivedAt() {
        return archivedAt;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public String getLastModifiedAt() {
        return lastModifiedAt;
    }

    public AddressLocation getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public HashMap<String, ProjectUserState> getUserStates() {
        return userStates;
    }

    public HashMap<String, ProjectUser> getUsers() {
        return users;
    }

    /**
     * True only when a location exists and its address text is non-empty. Coordinates are ignored,
     * so a location with a lat and lng but no address gives false.
     */
    @Exclude
    public boolean hasAddress() {
        if (location == null) {
            return false;
        } else return !TextUtils.isEmpty(location.getAddress());
    }

    /**
     * True only when a location exists, has empty address text and both coordinates are exactly 0.
     * For example, an empty address with lat 0 and lng 5 gives false. A null location also returns
     * false here, while hasAddress returns false for it too.
     */
    @Exclude
    public boolean isLocationMissing() {
        if (location == null) {
            return false;
        }

        return TextUtils.isEmpty(location.getAddress())
                && location.getLat() == 0
                && location.getLng() == 0;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastModifiedAt(String lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setLocation(AddressLocation location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes any string; nothing checks it against the four status constants.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserStates(HashMap<String, ProjectUserState> userStates) {
        this.userStates = userStates;
    }

    public void setUsers(HashMap<String, ProjectUser> users) {
        this.users = users;
    }
}
