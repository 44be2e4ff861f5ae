/*
 * Static helper that assigns the given UserSessionManager to the LinkActivity's users field.
 */
package app.ui.injection;

import app.database.UserSessionManager;

import com.allator.probuild.app.ui.LinkActivity;

public abstract class LinkActivityBinder {
    public static void bind(final LinkActivity activity, final UserSessionManager users) {
        activity.users = users;
    }
}
