/*
 * Static setters that fill three fields of a PostPreviewFragment: an ImageLoader into imageLoader,
 * NotificationChannels into notifications and a UserSessionManager into users. Each call touches
 * one field and checks nothing, so each field stays unset until its own setter runs.
 */
package app.projects.ui;

import coil.ImageLoader;
import com.allator.probuild.app.projects.ui.PostPreviewFragment;

import app.chat.data.NotificationChannels;
import app.database.UserSessionManager;

public abstract class PostPreviewFragmentFieldInjector {
    public static void injectAppServices(PostPreviewFragment postPreviewFragment,
                                         ImageLoader appServices) {
        postPreviewFragment.imageLoader = appServices;
    }

    public static void injectSession(PostPreviewFragment postPreviewFragment,
                                     NotificationChannels session) {
        postPreviewFragment.notifications = session;
    }

    public static void injectNavigation(PostPreviewFragment postPreviewFragment,
                                        UserSessionManager navigation) {
        postPreviewFragment.users = navigation;
    }
}
