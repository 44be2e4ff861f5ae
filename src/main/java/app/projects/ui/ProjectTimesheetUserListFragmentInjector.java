package app.projects.ui;

/**
 * Hilt's component implements this to fill a ProjectTimesheetUserListFragment's injected fields.
 */
public interface ProjectTimesheetUserListFragmentInjector {

    void injectProjectTimesheetUserListFragment(ProjectTimesheetUserListFragment projectTimesheetUserListFragment);
}
