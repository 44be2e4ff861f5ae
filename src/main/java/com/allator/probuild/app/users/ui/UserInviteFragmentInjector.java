package com.allator.probuild.app.users.ui;

/**
 * What the application component does for UserInviteFragment (its Hilt base CollectionWatcher calls it).
 */
public interface UserInviteFragmentInjector {
    void injectUserInviteFragment(UserInviteFragment fragment);
}
