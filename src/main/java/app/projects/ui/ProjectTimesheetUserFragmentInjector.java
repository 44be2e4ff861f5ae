/*
 * Single void method receiving a ProjectTimesheetUserFragment, shaped like
 * ProjectFragmentInjector.
 */
package app.projects.ui;

import com.allator.probuild.app.projects.ui.ProjectTimesheetUserFragment;

public interface ProjectTimesheetUserFragmentInjector {

    void injectProjectTimesheetUserFragment(ProjectTimesheetUserFragment projectTimesheetUserFragment);
}
