package com.allator.probuild.app.users.ui;

/**
 * What the application component does for UserProfilePreviewFragment (its Hilt base PermissionRequestContract calls it).
 */
public interface UserProfilePreviewFragmentInjector {
    void injectUserProfilePreviewFragment(UserProfilePreviewFragment fragment);
}
