/*
 * Single void method receiving a PostEditFragment; it returns nothing to callers.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.PostEditFragment;

public interface PostEditFragmentInjector {

    void injectPostEditFragment(PostEditFragment postEditFragment);
}
