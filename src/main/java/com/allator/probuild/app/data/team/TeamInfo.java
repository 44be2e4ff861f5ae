/*
 * Describes one team: name, email, timezone, industry key, a password-required flag, a nested
 * access map, an address and payroll settings. The INDUSTRY_ID_ constants name values for
 * industryKey, which its setter does not restrict. access, address and payroll start as empty
 * objects and have no setters here, so their getters return those instances, and changes made
 * through them change this team. compareTo lets teams be sorted by name.
 */
package com.allator.probuild.app.data.team;

import androidx.annotation.Keep;

import com.allator.probuild.library.common.data.database.teams.info.TeamInfoAddressData;

import java.util.HashMap;

@Keep
public class TeamInfo implements Comparable<TeamInfo> {
    public static final String INDUSTRY_ID_ELECTRICIAN = "electrician";

    public static final String INDUSTRY_ID_GENERAL = "general";

    public static final String INDUSTRY_ID_HVAC = "hvac";

    public static final String INDUSTRY_ID_PLUMBING = "plumbing";

    public static final String INDUSTRY_ID_ROOFERS = "roofing";

    /**
     * Two levels of string keys ending in Boolean flags; nothing here reads the map beyond
     * returning it.
     */
    private HashMap<String, HashMap<String, Boolean>> access = new HashMap<>();
    private TeamInfoAddressData address = new TeamInfoAddressData();
    private String email;
    private String industryKey;
    private String name;
    private Payroll payroll = new Payroll();
    private boolean passwordRequired;
    private String timezone;

    public HashMap<String, HashMap<String, Boolean>> getAccess() {
        return access;
    }

    public TeamInfoAddressData getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getIndustryKey() {
        return industryKey;
    }

    public String getName() {
        return name;
    }

    public Payroll getPayroll() {
        return payroll;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndustryKey(String industryKey) {
        this.industryKey = industryKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Orders by name with null names first: two nulls compare as 0, a null name sorts before any
     * non-null one, and otherwise String.compareTo applies. That is case-sensitive, so "Zeta"
     * sorts before "alpha" because 'Z' is 90 and 'a' is 97. Two teams with the same name compare
     * as 0. A null other throws NullPointerException.
     */
    @Override
    public int compareTo(TeamInfo other) {
        if (name == null && other.name == null) {
            return 0;
        }
        if (name == null) {
            return -1;
        }

        if (other.name == null) { // hence, name != null
            return 1;
        }

        return name.compareTo(other.name);
    }
}
