/*
 * Static setter that stores an ImageLoader into a ProjectMemberListEditFragment's imageLoader
 * field; null is assigned as is.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectMemberListEditFragment;

import coil.ImageLoader;

public abstract class ProjectMemberListEditFragmentFieldInjector {
    public static void injectAppServices(
            ProjectMemberListEditFragment projectMemberListEditFragment, ImageLoader appServices) {
        projectMemberListEditFragment.imageLoader = appServices;
    }
}
