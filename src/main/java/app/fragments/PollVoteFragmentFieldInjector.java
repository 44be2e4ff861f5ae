package app.fragments;

import app.database.UserSessionManager;

/**
 * Sets appComponent, which onCreate needs to build the poll's data paths.
 */
public abstract class PollVoteFragmentFieldInjector {
	public static void setAppComponent(PollFragment instance,
			UserSessionManager appComponent) {
		instance.appComponent = appComponent;
	}
}
