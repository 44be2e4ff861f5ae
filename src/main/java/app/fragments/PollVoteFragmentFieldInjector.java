package app.fragments;

import app.database.UserSessionManager;

/**
 * Sets sessionManager, which onCreate needs to build the poll's data paths.
 */
public abstract class PollVoteFragmentFieldInjector {
	public static void setSessionManager(PollFragment instance,
			UserSessionManager sessionManager) {
		instance.sessionManager = sessionManager;
	}
}
