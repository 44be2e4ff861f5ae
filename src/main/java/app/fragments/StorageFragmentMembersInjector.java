/*
 * Declares one method that fills a PhotoViewerFragment's injected fields.
 */
package app.fragments;

public interface StorageFragmentMembersInjector {
	void injectMembers(PhotoViewerFragment instance);
}
