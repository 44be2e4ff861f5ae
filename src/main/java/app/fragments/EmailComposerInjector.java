/*
 * Hands an AppSettings instance to an EmailComposerFragment by writing its appSettings field
 * directly.
 */
package app.fragments;

import com.allator.probuild.app.ui.fragments.EmailComposerFragment;

import app.injection.AppSettings;

public abstract class EmailComposerInjector {

	public static void injectPresenter(EmailComposerFragment obj, AppSettings userSettings) {
		obj.appSettings = userSettings;
	}
}
