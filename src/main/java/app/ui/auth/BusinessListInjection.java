/*
 * Static helpers that assign BusinessListFragment's two injected fields directly, relying on
 * package-private access within app.ui.auth.
 */
package app.ui.auth;

import app.database.UserSessionManager;
import app.injection.AppSettings;

public abstract class BusinessListInjection {

    public static void injectInjectedHolder(BusinessListFragment fragment, AppSettings injectedHolder) {
        fragment.injectedHolder = injectedHolder;
    }

    public static void injectNavigationHolder(BusinessListFragment fragment, UserSessionManager navigationHolder) {
        fragment.navigationHolder = navigationHolder;
    }
}
