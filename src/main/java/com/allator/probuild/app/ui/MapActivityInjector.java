/*
 * Static setters for MapActivity's injected fields: an AppSettings into projectRepository, a
 * UserSessionManager into userSession and a BareStorageManager into localStorage. Each is a direct
 * assignment that replaces any earlier value.
 */
package com.allator.probuild.app.ui;

import com.allator.probuild.barestorage.BareStorageManager;

import app.database.UserSessionManager;
import app.injection.AppSettings;

/**
 * Injector for MapActivity.
 */
public abstract class MapActivityInjector {

    public static void injectProjectRepository(MapActivity injectedActivity, AppSettings projectRepository) {
        injectedActivity.projectRepository = projectRepository;
    }

    public static void injectUserSession(MapActivity injectedActivity, UserSessionManager userSession) {
        injectedActivity.userSession = userSession;
    }

    /**
     * The argument is not checked, so null is stored as is.
     */
    public static void injectLocalStorage(MapActivity injectedActivity, BareStorageManager localStorage) {
        injectedActivity.localStorage = localStorage;
    }
}
