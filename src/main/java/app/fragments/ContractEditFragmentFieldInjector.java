/*
 * Assigns the UserSessionManager to ContractEditFragment's package-private appComponent field,
 * which onCreate reads.
 */
package app.fragments;

import app.database.UserSessionManager;

public abstract class ContractEditFragmentFieldInjector {
	public static void setAppComponent(ContractEditFragment instance,
			UserSessionManager appComponent) {
		instance.appComponent = appComponent;
	}
}
