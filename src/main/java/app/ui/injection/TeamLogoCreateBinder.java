/*
 * Static helper that assigns the given FileStore to the TeamLogoCreateActivity's fileStore field.
 */
package app.ui.injection;

import app.devicestorage.FileStore;

import com.allator.probuild.app.ui.TeamLogoCreateActivity;

public abstract class TeamLogoCreateBinder {
    public static void bind(final TeamLogoCreateActivity activity, final FileStore fileStore) {
        activity.fileStore = fileStore;
    }
}
