/*
 * Static helper that assigns the given AppSettings to a SupportFragment's settings field directly.
 */
package app.fragments;

import app.injection.AppSettings;

public abstract class SupportFragmentInjector {

    public static void inject(SupportFragment fragment, AppSettings settings) {
        fragment.settings = settings;
    }

}
