/*
 * Sets UserProfileFragment's dependency fields through static methods, one per field, each writing
 * its argument straight onto the fragment. The class has only static members and is used without
 * an instance. Callers must run these before the fragment reads the fields.
 */
package app.dialog;

import android.app.Application;

import app.database.UserSessionManager;
import app.injection.AppSettings;

import com.allator.probuild.barestorage.BareStorageManager;

/**
 * Static setters for UserProfileFragment fields. The setters share its package, so those fields
 * can be package-private. Each call overwrites the field.
 */
public abstract class UserProfileFragmentFieldInjector {
    public static void injectApplication(UserProfileFragment userProfileFragment,
                                         Application application) {
        // There is no null check, so a null argument is stored as given.
        userProfileFragment.application = application;
    }

    public static void injectDataStore(UserProfileFragment userProfileFragment,
                                       AppSettings dataStore) {
        // The AppSettings argument goes into the field named dataStore.
        userProfileFragment.dataStore = dataStore;
    }

    public static void injectComponent(UserProfileFragment userProfileFragment,
                                       UserSessionManager component) {
        // The UserSessionManager argument goes into the field named component.
        userProfileFragment.component = component;
    }

    public static void injectStorage(UserProfileFragment userProfileFragment,
                                     BareStorageManager storage) {
        userProfileFragment.storage = storage;
    }
}
