/*
 * Single void method receiving a ProjectMemberListEditFragment, shaped like
 * ProjectFragmentInjector.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectMemberListEditFragment;

public interface ProjectMemberListEditFragmentInjector {

    void injectProjectMemberListEditFragment(ProjectMemberListEditFragment projectMemberListEditFragment);
}
