/*
 * Static setters for a ProjectPreviewFragment, the type TimesheetBaseFragment injects: an
 * ImageLoader into imageLoader, NotificationChannels into notifications and a UserSessionManager
 * into users. Each writes one field and checks nothing, so the calls can come in any order.
 */
package app.projects.ui;

import coil.ImageLoader;

import app.chat.data.NotificationChannels;
import app.database.UserSessionManager;

public abstract class TimesheetFragmentFieldInjector {
    public static void injectAppServices(ProjectPreviewFragment timesheetFragment,
                                         ImageLoader appServices) {
        timesheetFragment.imageLoader = appServices;
    }

    public static void injectSession(ProjectPreviewFragment timesheetFragment,
                                     NotificationChannels session) {
        timesheetFragment.notifications = session;
    }

    public static void injectNavigation(ProjectPreviewFragment timesheetFragment,
                                        UserSessionManager navigation) {
        timesheetFragment.users = navigation;
    }
}
