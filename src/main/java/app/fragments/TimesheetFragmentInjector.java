/*
 * Static helper that assigns the given UserSessionManager to a TimesheetFragment's users field.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class TimesheetFragmentInjector {

    public static void inject(TimesheetFragment fragment, UserSessionManager repository) {
        fragment.users = repository;
    }

}
