/*
 * Single void method receiving a ProjectTimesheetUserListFragment, in the same shape as
 * ProjectFragmentInjector.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectTimesheetUserListFragment;

public interface ProjectTimesheetUserListFragmentInjector {

    void injectProjectTimesheetUserListFragment(ProjectTimesheetUserListFragment projectTimesheetUserListFragment);
}
