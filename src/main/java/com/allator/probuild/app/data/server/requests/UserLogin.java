/*
 * Ties a user key and a team key to a UserSecretInfo holding the user's public secret and
 * SecretInfo private secret. The nested object is stored by reference, so later changes to it show
 * through this login.
 */
package com.allator.probuild.app.data.server.requests;

public class UserLogin {
    private String userKey;

    private String teamKey;

    private UserSecretInfo userSecretInfo;


    public String getTeamKey() {
        return teamKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public UserSecretInfo getUserSecretInfo() {
        return userSecretInfo;
    }


    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserSecretInfo(UserSecretInfo userSecretInfo) {
        this.userSecretInfo = userSecretInfo;
    }
}
