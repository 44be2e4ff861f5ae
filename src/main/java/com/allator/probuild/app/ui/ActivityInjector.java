/*
 * Static setters that place an AppSettings and a UserSessionManager into the package-private
 * fields of a given UpdateCheckActivity.
 */
package com.allator.probuild.app.ui;

import app.database.UserSessionManager;
import app.injection.AppSettings;

public abstract class ActivityInjector {

    public static void injectVersionInfo(UpdateCheckActivity instance, AppSettings versionInfo) {
        instance.versionInfo = versionInfo;
    }

    public static void injectSessionManager(UpdateCheckActivity instance, UserSessionManager sessionManager) {
        instance.sessionManager = sessionManager;
    }

}
