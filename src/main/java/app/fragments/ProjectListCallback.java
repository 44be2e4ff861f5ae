package app.fragments;

/**
 * The host is given the ProjectListFragment instance through injectProjectListFragment.
 */
public interface ProjectListCallback {
	void injectProjectListFragment(ProjectListFragment fragment);
}
