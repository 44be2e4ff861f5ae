/*
 * Carries the state of a login attempt: whether a login or create network call is in progress,
 * whether the user is logged in, any exception, a pending device state and team user, and the
 * server login credentials. Two derived checks read the pending TeamUser to tell which password
 * step comes next; every other member only stores or returns a value.
 */
package com.allator.probuild.app.data.users;

import com.allator.probuild.app.data.server.responses.TeamUser;

public class UserLogInResult {
    private boolean createNetworkInProgress;

    /**
     * Nothing here ties this to the progress flags; callers set and clear each field themselves.
     */
    private Exception exception;

    private boolean loggedIn;

    private boolean loginNetworkInProgress;

    private DeviceState pendingDeviceState;

    private TeamUser pendingTeamUser;

    private ServerLoginState serverLoginState;

    public Exception getException() {
        return exception;
    }

    public DeviceState getPendingDeviceState() {
        return pendingDeviceState;
    }

    public TeamUser getPendingTeamUser() {
        return pendingTeamUser;
    }

    public ServerLoginState getServerLoginState() {
        return serverLoginState;
    }

    public boolean isCreateNetworkInProgress() {
        return createNetworkInProgress;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginNetworkInProgress() {
        return loginNetworkInProgress;
    }

    /**
     * True only when a pending user exists, requires a password and already has one set up. With
     * the setup check below it splits password-requiring users on isPasswordSetup, so at most one
     * of the two is true, and both are false when no user is pending or no password is required.
     */
    public boolean isPendingUserPasswordLogInRequired() {
        return pendingTeamUser != null
                && pendingTeamUser.isPasswordRequired()
                && pendingTeamUser.isPasswordSetup();
    }

    public boolean isPendingUserPasswordSetupRequired() {
        return pendingTeamUser != null
                && pendingTeamUser.isPasswordRequired()
                && !pendingTeamUser.isPasswordSetup();
    }

    public void setCreateNetworkInProgress(boolean createNetworkInProgress) {
        this.createNetworkInProgress = createNetworkInProgress;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoginNetworkInProgress(boolean loginNetworkInProgress) {
        this.loginNetworkInProgress = loginNetworkInProgress;
    }

    public void setPendingDeviceState(DeviceState pendingDeviceState) {
        this.pendingDeviceState = pendingDeviceState;
    }

    public void setPendingTeamUser(TeamUser pendingTeamUser) {
        this.pendingTeamUser = pendingTeamUser;
    }

    public void setServerLoginState(ServerLoginState serverLoginState) {
        this.serverLoginState = serverLoginState;
    }
}
