/*
 * Single void method receiving a ProjectMemberListPreviewFragment, in the same shape as
 * ProjectFragmentInjector.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectMemberListPreviewFragment;

public interface ProjectMemberListPreviewFragmentInjector {

    void injectProjectMemberListPreviewFragment(ProjectMemberListPreviewFragment projectMemberListPreviewFragment);
}
