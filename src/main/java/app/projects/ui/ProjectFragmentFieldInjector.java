/*
 * Static setters for a ProjectListFragment, the type ProjectBaseFragment injects: an ImageLoader
 * goes into imageLoader, NotificationChannels into notifications and a UserSessionManager into
 * users. Each writes exactly one field with no checks, so order among them does not matter.
 */
package app.projects.ui;

import coil.ImageLoader;

import app.chat.data.NotificationChannels;
import app.database.UserSessionManager;

public abstract class ProjectFragmentFieldInjector {
    public static void injectAppServices(ProjectListFragment projectListFragment,
                                         ImageLoader appServices) {
        projectListFragment.imageLoader = appServices;
    }

    public static void injectSession(ProjectListFragment projectListFragment,
                                     NotificationChannels session) {
        projectListFragment.notifications = session;
    }

    public static void injectNavigation(ProjectListFragment projectListFragment,
                                        UserSessionManager navigation) {
        projectListFragment.users = navigation;
    }
}
