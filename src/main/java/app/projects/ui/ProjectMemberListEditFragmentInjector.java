package app.projects.ui;

/**
 * Hilt's component implements this to fill a ProjectMemberListEditFragment's injected fields.
 */
public interface ProjectMemberListEditFragmentInjector {

    void injectProjectMemberListEditFragment(ProjectMemberListEditFragment projectMemberListEditFragment);
}
