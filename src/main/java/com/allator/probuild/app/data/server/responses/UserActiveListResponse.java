package com.allator.probuild.app.data.server.responses;

import java.util.List;

/**
 * The team users that the global user is active in.
 */
public class UserActiveListResponse extends Response {
    private List<TeamUser> users;

    public List<TeamUser> getUsers() {
        return users;
    }

    public void setUsers(List<TeamUser> users) {
        this.users = users;
    }
}
