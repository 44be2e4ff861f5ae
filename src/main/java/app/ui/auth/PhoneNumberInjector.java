/*
 * Sets a PhoneNumberFragment's settings field directly; call it before the fragment's view is
 * created.
 */
package app.ui.auth;

import app.injection.AppSettings;

public abstract class PhoneNumberInjector {

    public static void injectSettings(PhoneNumberFragment fragment, final AppSettings settings) {
        fragment.settings = settings;
    }
}
