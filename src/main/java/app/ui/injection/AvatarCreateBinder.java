/*
 * Static helper that assigns the given FileStore to the AvatarCreateActivity's fileStore field.
 */
package app.ui.injection;

import app.devicestorage.FileStore;

import com.allator.probuild.app.ui.AvatarCreateActivity;

public abstract class AvatarCreateBinder {
    public static void bind(final AvatarCreateActivity activity, final FileStore fileStore) {
        activity.fileStore = fileStore;
    }
}
