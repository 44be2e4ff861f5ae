/*
 * Assigns the given settings object straight to the fragment's settings field, with no checks.
 */
package app.fragments;

import app.injection.AppSettings;

public abstract class ImpersonationSettingsFieldInjector {

    public static void injectUserSettings(ImpersonationSettingsFragment fragment, AppSettings userSettings) {
        fragment.userSettings = userSettings;
    }
}
