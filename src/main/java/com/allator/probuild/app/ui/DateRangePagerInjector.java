/*
 * Sets DateRangePagerActivity.repository, the UserSessionManager whose current user onCreate uses
 * to build the periods path.
 */
package com.allator.probuild.app.ui;

import app.database.UserSessionManager;

/**
 * Injector for DateRangePagerActivity.
 */
public abstract class DateRangePagerInjector {

    public static void injectRepository(DateRangePagerActivity injectedActivity, UserSessionManager repository) {
        injectedActivity.repository = repository;
    }
}
