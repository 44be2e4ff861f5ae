package app.projects.ui;

/**
 * Hilt's component implements this to fill a ProjectTimesheetUserFragment's injected fields.
 */
public interface ProjectTimesheetUserFragmentInjector {

    void injectProjectTimesheetUserFragment(ProjectTimesheetUserFragment projectTimesheetUserFragment);
}
