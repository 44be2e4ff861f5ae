/*
 * Static setter that stores the given UserSessionManager in an OnlineService's package-visible
 * field.
 */
package com.allator.probuild.app.controller.services;

import app.database.UserSessionManager;

public abstract class OnlineServiceInjector
{
    public static void injectSessionManager(OnlineService service, UserSessionManager sessionManager)
    {
        service.sessionManager = sessionManager;
    }
}
