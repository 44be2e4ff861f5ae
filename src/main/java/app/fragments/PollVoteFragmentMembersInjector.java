package app.fragments;

/**
 * Fills PollFragment's injected fields. sessionManager must be set before onCreate.
 */
public interface PollVoteFragmentMembersInjector {
	void injectMembers(PollFragment instance);
}
