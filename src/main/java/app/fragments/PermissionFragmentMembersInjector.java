/*
 * Declares one method that fills a PermissionListFragment's injected fields before its onCreate.
 */
package app.fragments;

public interface PermissionFragmentMembersInjector {
	void injectMembers(PermissionListFragment instance);
}
