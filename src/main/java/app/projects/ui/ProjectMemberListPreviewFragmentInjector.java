package app.projects.ui;

/**
 * Hilt's component implements this to fill a ProjectMemberListPreviewFragment's injected fields.
 */
public interface ProjectMemberListPreviewFragmentInjector {

    void injectProjectMemberListPreviewFragment(ProjectMemberListPreviewFragment projectMemberListPreviewFragment);
}
