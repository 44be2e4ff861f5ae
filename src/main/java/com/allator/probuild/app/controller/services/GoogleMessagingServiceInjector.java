/*
 * Static setters that fill each of GoogleMessagingService's six package-visible dependency fields,
 * one method per field. Each method just assigns the given object, so calling it again replaces
 * the earlier value, and none of them checks for null.
 */
package com.allator.probuild.app.controller.services;

import com.allator.probuild.barestorage.BareStorageManager;

import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.messages.MessageStore;

public abstract class GoogleMessagingServiceInjector
{


    public static void injectLocalStorage(GoogleMessagingService receiver, BareStorageManager storage)
    {
        receiver.localStorage = storage;
    }

    public static void injectSessionManager(GoogleMessagingService receiver, UserSessionManager manager)
    {
        receiver.sessionManager = manager;
    }

    public static void injectConnectionManager(GoogleMessagingService receiver, ConnectionManager connectionManager)
    {
        receiver.connectionManager = connectionManager;
    }

    public static void injectNotificationStore(GoogleMessagingService receiver, NotificationChannels notificationChannels)
    {
        receiver.notificationStore = notificationChannels;
    }

    /**
     * The SyncManager is stored in the field named chatRepository, which is how the service later
     * passes it to NotifyHandler.
     */
    public static void injectChatRepository(GoogleMessagingService receiver, SyncManager syncManager)
    {
        receiver.chatRepository = syncManager;
    }

    public static void injectMessageStore(GoogleMessagingService receiver, MessageStore messageStore)
    {
        receiver.messageStore = messageStore;
    }


}
