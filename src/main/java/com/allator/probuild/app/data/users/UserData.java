/*
 * Models one team member as the database stores it: role flags, active timesheet keys, registered
 * devices, profile info, presence, an owner flag and login and deletion markers. Derived values
 * are computed on read rather than stored: getRole picks one role name from the flags,
 * getLatestActiveTimesheetKey picks one timesheet key, and the is/has checks test markers for null
 * or defer to Presence. getRole and the derived is/has checks carry Firebase's @Exclude so they
 * are not written back, and @IgnoreExtraProperties lets reads skip stored fields the class lacks.
 */
package com.allator.probuild.app.data.users;

import androidx.annotation.Keep;

import app.teams.userpublic.UserPublicDeviceData;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@IgnoreExtraProperties
@Keep
public class UserData {
    public static final String ROLE_TEAM_ADMIN = "admin";

    public static final String ROLE_TEAM_MANAGER = "manager";

    /**
     * Private, and used only as getRole's fallback when no role flag is true.
     */
    private static final String ROLE_TEAM_WORKER = "worker";

    private HashMap<String, Boolean> activeTimesheets = new HashMap<>();
    private String deletedAt;
    private HashMap<String, UserPublicDeviceData> devices = new HashMap<>();
    private UserDataInfo info = new UserDataInfo();
    private Long lastLoggedIn;
    private boolean owner;
    private boolean passwordSetup;
    private Presence presence = new Presence();
    private String publicSecret;
    private HashMap<String, Boolean> roles = new HashMap<>();

    public HashMap<String, Boolean> getActiveTimesheets() {
        return activeTimesheets;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public HashMap<String, UserPublicDeviceData> getDevices() {
        return devices;
    }

    public UserDataInfo getInfo() {
        return info;
    }

    public Long getLastLoggedIn() {
        return lastLoggedIn;
    }

    /**
     * Copies the map into a TreeMap and returns its greatest key in String order, so for keys "a1"
     * and "b2" it returns "b2". The Boolean values are not read, so a key mapped to false can
     * still be chosen. An empty map gives null; a map set to null throws NullPointerException.
     */
    public String getLatestActiveTimesheetKey() {
        if (activeTimesheets.isEmpty()) {
            return null;
        }
        return new TreeMap<>(activeTimesheets).lastKey();
    }

    public Presence getPresence() {
        return presence;
    }

    public String getPublicSecret() {
        return publicSecret;
    }

    /**
     * Admin wins whenever its flag is true. Otherwise it returns the first true entry in HashMap
     * iteration order, which is not defined, so with two true non-admin roles either may come
     * back. An empty map or one with no true flag gives "worker". A null flag value throws
     * NullPointerException when unboxed.
     */
    @Exclude
    public String getRole() {
        if (!roles.isEmpty()) {
            if (roles.containsKey(ROLE_TEAM_ADMIN) && roles.get(ROLE_TEAM_ADMIN)) {
                return ROLE_TEAM_ADMIN;
            }

            for (Map.Entry<String, Boolean> role : roles.entrySet()) {
                if (role.getValue()) {
                    return role.getKey();
                }
            }
        }
        return ROLE_TEAM_WORKER;
    }

    public HashMap<String, Boolean> getRoles() {
        return roles;
    }

    /**
     * lastLoggedIn is boxed so null can mean the user never logged in.
     */
    @Exclude
    public boolean hasLoggedIn() {
        return lastLoggedIn != null;
    }

    /**
     * Any non-null deletedAt counts as deleted; its content is not read.
     */
    @Exclude
    public boolean isDeleted() {
        return deletedAt != null;
    }

    @Exclude
    public boolean isOnline() {
        return presence != null && presence.isOnline();
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isPasswordSetup() {
        return passwordSetup;
    }

    /**
     * Same admin test as getRole's first branch, but a null roles map gives false here instead of
     * throwing.
     */
    @Exclude
    public boolean isTeamAdmin() {
        return roles != null && roles.containsKey(ROLE_TEAM_ADMIN) && roles.get(ROLE_TEAM_ADMIN);
    }

    public void setActiveTimesheets(HashMap<String, Boolean> activeTimesheets) {
        this.activeTimesheets = activeTimesheets;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDevices(HashMap<String, UserPublicDeviceData> devices) {
        this.devices = devices;
    }

    public void setInfo(UserDataInfo info) {
        this.info = info;
    }

    public void setLastLoggedIn(Long lastLoggedIn) {
        this.lastLoggedIn = lastLoggedIn;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPasswordSetup(boolean passwordSetup) {
        this.passwordSetup = passwordSetup;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }

    public void setRoles(HashMap<String, Boolean> roles) {
        this.roles = roles;
    }
}
