/*
 * Static helper that stores the given UserSessionManager in the StoragePhotoPagerActivity's
 * fileStore field.
 */
package app.ui.injection;

import app.database.UserSessionManager;

import com.allator.probuild.app.ui.StoragePhotoPagerActivity;

public abstract class StoragePhotoPagerBinder {
    public static void bind(final StoragePhotoPagerActivity activity, final UserSessionManager users) {
        activity.fileStore = users;
    }
}
