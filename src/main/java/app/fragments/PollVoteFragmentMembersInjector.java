package app.fragments;

/**
 * Fills PollFragment's injected fields. appComponent must be set before onCreate.
 */
public interface PollVoteFragmentMembersInjector {
	void injectMembers(PollFragment instance);
}
