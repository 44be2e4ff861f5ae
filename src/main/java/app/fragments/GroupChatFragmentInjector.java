/*
 * Static helper that assigns the given UserSessionManager to a ContactPickerFragment's navigator
 * field.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class GroupChatFragmentInjector {

    public static void inject(ContactPickerFragment fragment, UserSessionManager repository) {
        fragment.navigator = repository;
    }

}
