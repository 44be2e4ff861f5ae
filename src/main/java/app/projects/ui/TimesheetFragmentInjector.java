/*
 * Called once by TimesheetBaseFragment.injectIfNeeded, with that fragment cast to
 * ProjectPreviewFragment.
 */
package app.projects.ui;

public interface TimesheetFragmentInjector {

    void injectProjectPreviewFragment(ProjectPreviewFragment fragment);
}
