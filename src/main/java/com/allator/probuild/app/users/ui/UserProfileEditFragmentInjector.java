package com.allator.probuild.app.users.ui;

/**
 * What the application component does for UserProfileEditFragment (its Hilt base UserProfileEditFragmentBase calls it).
 */
public interface UserProfileEditFragmentInjector {
    void injectUserProfileEditFragment(UserProfileEditFragment fragment);
}
