/*
 * Static setters that assign a TimesheetListFragment's appSettings, bareStorage and users fields
 * one at a time; they write straight to the fields, so they rely on those fields being visible
 * from this package.
 */
package app.fragments;

import app.database.UserSessionManager;
import app.injection.AppSettings;
import com.allator.probuild.barestorage.BareStorageManager;

public abstract class ProfileFragmentFieldInjector {
    public static void injectAccountSession(TimesheetListFragment instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectStorage(TimesheetListFragment instance, BareStorageManager bareStorage) {
        instance.bareStorage = bareStorage;
    }

    public static void injectDependencies(TimesheetListFragment instance, UserSessionManager users) {
        instance.users = users;
    }
}
