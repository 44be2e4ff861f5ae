package com.allator.probuild.app.data.server.requests;

import java.util.ArrayList;
import java.util.List;

/**
 * The users to log in with one call; the list starts empty and the caller adds to it.
 */
public class UserLoginRequest {
    private List<UserLogin> users = new ArrayList<>();

    public List<UserLogin> getUsers() {
        return users;
    }

    public void setUsers(List<UserLogin> users) {
        this.users = users;
    }
}
