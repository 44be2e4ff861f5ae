package com.allator.probuild.app.users.ui;

/**
 * What the application component does for UserAddFragment (its Hilt base AvatarPlaceholder calls it).
 */
public interface UserAddFragmentInjector {
    void injectUserAddFragment(UserAddFragment fragment);
}
