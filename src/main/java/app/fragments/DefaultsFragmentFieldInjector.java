/*
 * Assigns the given UserSessionManager to TimesheetDetailFragment's package-access
 * timesheetContext field.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class DefaultsFragmentFieldInjector {
	public static void setAppComponent(TimesheetDetailFragment instance,
			UserSessionManager appComponent) {
		instance.timesheetContext = appComponent;
	}
}
