package app.fragments;

/**
 * The host is given the ProjectListFragment instance through onProjectListReady.
 */
public interface ProjectListCallback {
	void onProjectListReady(ProjectListFragment fragment);
}
