/*
 * Wraps the created team's TeamUser as a single field on Response; null until set.
 */
package com.allator.probuild.app.data.server.responses;

public class TeamCreateResponse extends Response {
    private TeamUser user;

    public TeamUser getUser() {
        return user;
    }

    public void setUser(TeamUser user) {
        this.user = user;
    }
}
