/*
 * Single void method receiving a ProjectEditFragment; it returns nothing to callers.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectEditFragment;

public interface ProjectEditFragmentInjector {

    void injectProjectEditFragment(ProjectEditFragment projectEditFragment);
}
