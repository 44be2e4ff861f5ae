/*
 * Static helper that assigns ProgressVerifyFragment's injected settings field directly, using
 * package access.
 */
package app.ui.auth;

import app.injection.AppSettings;

public abstract class ProgressVerifyInjection {

    public static void injectAppSettings(ProgressVerifyFragment fragment, AppSettings appSettings) {
        fragment.appSettings = appSettings;
    }
}
