/*
 * Static setters that write three dependencies into a ProjectEditFragment: a FileStore into
 * dataStore, an ImageLoader into imageLoader and a UserSessionManager into navigationHelper. Each
 * call writes one field and leaves the rest untouched, and every value, null included, is stored
 * unchecked.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectEditFragment;

import coil.ImageLoader;

import app.database.UserSessionManager;
import app.devicestorage.FileStore;

public abstract class ProjectEditFragmentFieldInjector {
    public static void injectAnalytics(ProjectEditFragment projectEditFragment,
                                       FileStore analytics) {
        projectEditFragment.dataStore = analytics;
    }

    public static void injectAppServices(ProjectEditFragment projectEditFragment,
                                         ImageLoader appServices) {
        projectEditFragment.imageLoader = appServices;
    }

    public static void injectNavigation(ProjectEditFragment projectEditFragment,
                                        UserSessionManager navigation) {
        projectEditFragment.navigationHelper = navigation;
    }
}
