/*
 * Static setters that fill PollActivity's package-visible fields: a UserSessionManager into
 * sessionManager3 and a NotificationChannels into pollTracker. Each assigns the argument directly,
 * so a later call overwrites the earlier value.
 */
package com.allator.probuild.app.ui;

import app.chat.data.NotificationChannels;
import app.database.UserSessionManager;

/**
 * Injector for PollActivity.
 */
public abstract class PollActivityInjector {

    public static void injectSessionManager(PollActivity injectedActivity, UserSessionManager sessionManager3) {
        injectedActivity.sessionManager3 = sessionManager3;
    }

    public static void injectPollTracker(PollActivity injectedActivity, NotificationChannels pollTracker) {
        injectedActivity.pollTracker = pollTracker;
    }
}
