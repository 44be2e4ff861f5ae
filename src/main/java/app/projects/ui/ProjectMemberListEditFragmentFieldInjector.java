package app.projects.ui;

import registry.ImageLoader;

/**
 * Writes the ImageLoader into the fragment field; a later call overwrites it.
 */
public abstract class ProjectMemberListEditFragmentFieldInjector {
    public static void injectAppServices(
            ProjectMemberListEditFragment projectMemberListEditFragment, ImageLoader appServices) {
        projectMemberListEditFragment.imageLoader = appServices;
    }
}
