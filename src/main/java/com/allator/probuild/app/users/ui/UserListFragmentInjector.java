package com.allator.probuild.app.users.ui;

/**
 * What the application component does for UserListFragment when its base attaches it.
 */
public interface UserListFragmentInjector {
    void injectUserListFragment(UserListFragment fragment);
}
