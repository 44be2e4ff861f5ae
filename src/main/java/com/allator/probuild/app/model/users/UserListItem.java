/*
 * Holds one team user's data under a global user key and decrypts name and phone fields on demand.
 * Decrypted info and the display name are cached until setUserData replaces the data. Ordering is
 * by display name, ignoring case, then by key. Equality and hash use only the key. The flag
 * getters treat missing user data as false.
 */
package com.allator.probuild.app.model.users;

import app.crypto2.StringEncryptor;
import app.injection.AppSettings;

import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.data.users.UserDataInfo;
import com.allator.probuild.app.util.PhoneUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("WeakerAccess")
public class UserListItem implements Comparable {

    /**
     * Identity of the item: equals, hashCode and the compare tie-break dereference it, so it must
     * not be null.
     */
    private final String globalUserKey;
    private final StringEncryptor cipher;
    private UserData userData;
    /**
     * Built once by getDisplayName and reset by setUserData.
     */
    private String fullNameCache;
    /**
     * Decrypted copy of the info, filled by decryptInfo and reset by setUserData.
     */
    private UserDataInfo userDataInfo;
    private final AppSettings cipherKeys;

    public UserListItem(AppSettings cipherKeys, StringEncryptor encryptor, String user, UserData data) {
        this.cipherKeys = cipherKeys;
        this.cipher = encryptor;
        this.globalUserKey = user;
        this.userData = data;
    }

    public UserData getUserData() {
        return userData;
    }

    public String getGlobalUserKey() {
        return globalUserKey;
    }

    public boolean hasLoggedIn() {
        return userData != null && userData.hasLoggedIn();
    }

    public boolean isTeamAdmin() {
        return userData != null && userData.isTeamAdmin();
    }

    public boolean hasActiveTimesheets() {
        return userData != null && !userData.getActiveTimesheets().isEmpty();
    }

    public boolean isDeleted() {
        return userData != null && userData.isDeleted();
    }

    public StringEncryptor getCipher() {
        return cipher;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
        // Clearing both caches makes the next getter decrypt and format the new data.
        this.userDataInfo = null;
        this.fullNameCache = null;
    }

    private void decryptInfo() {
        // Decrypts only once per UserData; with no data nothing is built and the getters return
        // null. The phone is formatted with the settings' country code at this point.
        if (userData!=null && userDataInfo==null) {
            UserDataInfo info = new UserDataInfo();
            info.setPhoneNumber(PhoneUtils.formatPhoneNumber(cipher.tryDecrypt(userData.getInfo().getPhoneNumber()), cipherKeys.getCountryCode()));
            info.setFirstName(cipher.tryDecrypt(userData.getInfo().getFirstName()));
            info.setLastName(cipher.tryDecrypt(userData.getInfo().getLastName()));
            userDataInfo = info;
        }
    }

    public int compare(UserListItem o2) {
        // For example, "ann lee" and "Ann Lee" compare equal here, so the order falls to the keys.
        int result = this.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        if (result == 0) {
            // Fall back to the order of the user keys.
            result = this.globalUserKey.compareTo(o2.getGlobalUserKey());
        }
        return result;
    }

    @Override
    public int compareTo(Object o2) {
        return this.compare((UserListItem) o2);
    }

    public String getFirstName() {
        decryptInfo();
        return (userDataInfo != null ? userDataInfo.getFirstName() : null);
    }

    public String getDecryptedPhone() {
        // Returns null when there is no phone; otherwise formats the stored value with the country
        // code.
        return (getStoredPhone()!=null ? PhoneUtils.formatPhoneNumber(getStoredPhone(), cipherKeys.getCountryCode()) : null);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        UserListItem that = (UserListItem) object;

        // Two items with the same key are equal even if their data differs.
        return globalUserKey.equals(that.globalUserKey);
    }

    public String getDisplayName() {
        // First "Ann" with no last name gives "Ann"; no names at all give "" and that empty string
        // is cached too.
        if (fullNameCache == null) {
            StringBuilder sb = new StringBuilder();
            if (getFirstName() != null) {
                sb.append(getFirstName());
            }
            if (getLastName() != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(getLastName());
            }
            fullNameCache = sb.toString();
        }
        return fullNameCache;
    }

    public String getLastName() {
        decryptInfo();
        return (userDataInfo != null ? userDataInfo.getLastName() : null);
    }

    public String getStoredPhone() {
        decryptInfo();
        return (userDataInfo != null ? userDataInfo.getPhoneNumber() : null);
    }

    @Override
    public int hashCode() {
        return globalUserKey.hashCode();
    }

    public Set getRoles() {
        // A TreeSet, so the role names come out sorted; for example admin=true and crew=false
        // gives [admin].
        Set result = new TreeSet();
        if (this.userData != null) {
            for (Map.Entry<String, Boolean> role : this.userData.getRoles().entrySet()) {
                if (role.getValue()) {
                    result.add(role.getKey());
                }
            }
        }
        return result;
    }
}
