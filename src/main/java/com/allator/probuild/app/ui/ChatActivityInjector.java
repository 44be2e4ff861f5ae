/*
 * Static setters that each store one dependency into a package-visible field of ChatActivity: a
 * SyncManager into chatController, a UserSessionManager into session and a NotificationChannels
 * into chatTracker.
 */
package com.allator.probuild.app.ui;

import app.chat.data.NotificationChannels;
import app.database.SyncManager;
import app.database.UserSessionManager;

/**
 * Injector for ChatActivity.
 */
public abstract class ChatActivityInjector {

    public static void injectChatController(ChatActivity injectedActivity, SyncManager chatController) {
        // This is a plain assignment, so a second call replaces the first value and null is stored
        // as is.
        injectedActivity.chatController = chatController;
    }

    public static void injectSession(ChatActivity injectedActivity, UserSessionManager session) {
        injectedActivity.session = session;
    }

    public static void injectChatTracker(ChatActivity injectedActivity, NotificationChannels chatTracker) {
        injectedActivity.chatTracker = chatTracker;
    }
}
