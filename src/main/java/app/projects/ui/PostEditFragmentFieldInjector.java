/*
 * Static setter that writes an ImageLoader into a PostEditFragment's imageLoader field, unchecked
 * and without state.
 */
package app.projects.ui;

import coil.ImageLoader;
import com.allator.probuild.app.projects.ui.PostEditFragment;

public abstract class PostEditFragmentFieldInjector {
    public static void injectAppServices(PostEditFragment postEditFragment,
                                         ImageLoader appServices) {
        postEditFragment.imageLoader = appServices;
    }
}
