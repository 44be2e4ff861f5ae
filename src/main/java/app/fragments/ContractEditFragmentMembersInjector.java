/*
 * Declares the call that fills a ContractEditFragment's injected fields before its onCreate.
 */
package app.fragments;

public interface ContractEditFragmentMembersInjector {
	void injectMembers(ContractEditFragment instance);
}
