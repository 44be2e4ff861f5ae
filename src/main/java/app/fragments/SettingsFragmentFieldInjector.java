/*
 * Assigns the session manager to a MoreMenuFragment's users field through one static setter.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class SettingsFragmentFieldInjector {
    public static void injectDependencies(MoreMenuFragment instance, UserSessionManager users) {
        instance.users = users;
    }
}
