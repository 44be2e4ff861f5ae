package app.projects.ui;

import registry.ImageLoader;

/**
 * Writes the ImageLoader into the fragment field; a later call overwrites it.
 */
public abstract class PostEditFragmentFieldInjector {
    public static void injectAppServices(PostEditFragment postEditFragment,
                                         ImageLoader appServices) {
        postEditFragment.imageLoader = appServices;
    }
}
