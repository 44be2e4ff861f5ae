/*
 * Sets the UserSessionManager on a ProjectListFragment by writing its package-visible field
 * directly.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class ProjectListInjector {

	public static void injectDataSource(ProjectListFragment fragment, UserSessionManager userSessionManager) {
		fragment.userSessionManager = userSessionManager;
	}
}
