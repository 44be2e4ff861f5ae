/*
 * Called once by ProjectBaseFragment.injectIfNeeded, with that fragment cast to
 * ProjectListFragment.
 */
package app.projects.ui;

public interface ProjectFragmentInjector {

    void injectProjectFragment(ProjectListFragment projectListFragment);
}
