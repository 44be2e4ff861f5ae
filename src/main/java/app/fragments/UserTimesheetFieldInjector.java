/*
 * Assigns the session manager to a UserTimesheetFragment's repository field for injection.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class UserTimesheetFieldInjector
{
	public static void injectRepository(UserTimesheetFragment injectionTarget,
										UserSessionManager repository)
	{
		injectionTarget.repository = repository;
	}
}
