/*
 * Static setters that write an AppSettings into AuthActivity.versionInfo2 and a UserSessionManager
 * into AuthActivity.sessionManager2; each call overwrites the field, null included.
 */
package com.allator.probuild.app.ui;

import app.database.UserSessionManager;
import app.injection.AppSettings;

/**
 * Injector for AuthActivity.
 */
public abstract class ContentFieldInjector {

    public static void injectVersionInfo(AuthActivity content, AppSettings versionInfo2) {
        content.versionInfo2 = versionInfo2;
    }

    public static void injectSessionManager(AuthActivity content, UserSessionManager sessionManager2) {
        content.sessionManager2 = sessionManager2;
    }
}
