/*
 * Static setters that write dependencies straight into package-visible fields of
 * UserProfileFragment. Each must run before that fragment's onCreate: onCreate uses component,
 * application and storage at once, and dataStore is read as soon as the first user snapshot
 * arrives.
 */
package app.dialog;

import android.app.Application;

import app.database.UserSessionManager;
import app.injection.AppSettings;

import com.allator.probuild.barestorage.BareStorageManager;

// Field injection helpers for UserProfileFragment
public abstract class ProfileFragmentInjector {

    public static void injectDataStore(UserProfileFragment fragment, AppSettings dataStore) {
        fragment.dataStore = dataStore;
    }

    public static void injectApplication(UserProfileFragment fragment, Application application) {
        fragment.application = application;
    }

    public static void injectStorage(UserProfileFragment fragment, BareStorageManager storage) {
        fragment.storage = storage;
    }

    public static void injectComponent(UserProfileFragment fragment, UserSessionManager component) {
        fragment.component = component;
    }
}
