/*
 * Assigns the UserSessionManager to PermissionListFragment.sessionManager, which its onCreate uses
 * to build database paths.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class PermissionFragmentFieldInjector {
	public static void setAppComponent(PermissionListFragment instance,
			UserSessionManager appComponent) {
		instance.sessionManager = appComponent;
	}
}
