/*
 * Static setters that assign each dependency to the matching field of a PayrollTimesheetFragment,
 * one method for each of its four injected fields. The field named application receives the
 * AppSettings instance.
 */
package app.fragments;

import app.injection.AppSettings;
import app.database.PendingWorkflowManager;
import app.database.UserSessionManager;
import com.allator.probuild.barestorage.BareStorageManager;

public abstract class PayrollTimesheetFieldInjector
{
	public static void injectApplication(PayrollTimesheetFragment injectionTarget,
										 AppSettings application)
	{
		injectionTarget.application = application;
	}

	public static void injectStorage(PayrollTimesheetFragment injectionTarget,
									 BareStorageManager storage)
	{
		injectionTarget.storage = storage;
	}

	public static void injectUserSession(PayrollTimesheetFragment injectionTarget,
										 UserSessionManager userSession)
	{
		injectionTarget.userSession = userSession;
	}

	public static void injectWorkflowService(PayrollTimesheetFragment injectionTarget,
											 PendingWorkflowManager workflowService)
	{
		injectionTarget.workflowService = workflowService;
	}
}
