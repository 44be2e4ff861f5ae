/*
 * A single static setter that stores a UserSessionManager into NewUserActivity.userSession,
 * overwriting any earlier value.
 */
package com.allator.probuild.app.ui;

import app.database.UserSessionManager;

/**
 * Injector for NewUserActivity.
 */
public abstract class NewUserActivityInjector {

    public static void injectUserSession(NewUserActivity injectedActivity, UserSessionManager userSession) {
        injectedActivity.userSession = userSession;
    }
}
