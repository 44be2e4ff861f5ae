/*
 * Assigns the session manager to a SubscriptionFragment's users field through one static setter.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class ScreenFragmentFieldInjector {
    public static void injectDependencies(SubscriptionFragment instance, UserSessionManager users) {
        instance.users = users;
    }
}
