/*
 * Single void method receiving a PostPreviewFragment; it returns nothing to callers.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.PostPreviewFragment;

public interface PostPreviewFragmentInjector {

    void injectPostPreviewFragment(PostPreviewFragment postPreviewFragment);
}
