package app.fragments;

import app.database.UserSessionManager;

/**
 * Writes the package-private userSessionManager field, which must stay non-private.
 */
public abstract class ProjectListInjector {

	public static void injectDataSource(ProjectListFragment obj, UserSessionManager userSessionManager) {
		obj.userSessionManager = userSessionManager;
	}
}
