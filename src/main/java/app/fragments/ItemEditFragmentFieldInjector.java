/*
 * Assigns the session manager to an ItemEditFragment's package-visible appDependencies field,
 * which onCreate reads.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class ItemEditFragmentFieldInjector {
    public static void injectDependencies(ItemEditFragment instance, UserSessionManager appDependencies) {
        instance.appDependencies = appDependencies;
    }
}
