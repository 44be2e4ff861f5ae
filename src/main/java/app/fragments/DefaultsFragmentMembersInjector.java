/*
 * Declares one method that fills a TimesheetDetailFragment's injected fields.
 */
package app.fragments;

public interface DefaultsFragmentMembersInjector {
	void injectMembers(TimesheetDetailFragment instance);
}
