/*
 * Static setter that writes an ImageLoader into a ProjectMemberListPreviewFragment's imageLoader
 * field, with no null check and no state of its own.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectMemberListPreviewFragment;

import coil.ImageLoader;

public abstract class ProjectMemberListPreviewFragmentFieldInjector {
    public static void injectAppServices(
            ProjectMemberListPreviewFragment projectMemberListPreviewFragment,
            ImageLoader appServices) {
        projectMemberListPreviewFragment.imageLoader = appServices;
    }
}
