/*
 * Turns each incoming push message into a NotifyData object and gives it to a NotifyHandler built
 * from the injected storage, session, channel, message, sync and connection objects. The data map
 * is converted first. The notification title and body, when present, then overwrite the matching
 * fields. All dependencies are set by injection in onCreate, before any message arrives.
 */
package com.allator.probuild.app.controller.services;

import com.google.firebase.messaging.RemoteMessage;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.messages.MessageStore;
import notify.NotifyHandler;

public class GoogleMessagingService extends BaseMessagingService {

    BareStorageManager localStorage;

    NotificationChannels notificationStore;

    MessageStore messageStore;

    UserSessionManager sessionManager;

    ConnectionManager connectionManager;

    /**
     * Holds a SyncManager despite the field name; it is passed to the handler as-is.
     */
    SyncManager chatRepository;
    

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        NotifyData data = (NotifyData) JsonUtils.fromMap(message.getData(), NotifyData.class);
        // Title and body are checked separately, so a notification carrying only one of them still
        // copies that one.
        if (message.getNotification() != null && message.getNotification().getTitle() != null) {
            data.setNotificationTitle(message.getNotification().getTitle());
        }
        if (message.getNotification() != null && message.getNotification().getBody() != null) {
            data.setNotificationBody(message.getNotification().getBody());
        }
        // Each message gets a fresh handler built from the current application and the injected
        // objects, then the same data is passed to handle.
        NotifyHandler handler = NotifyHandler.create(getApplication(), sessionManager, notificationStore, localStorage, messageStore, chatRepository, connectionManager, data);
        handler.handle(data);
    }
    
    @Override
    public void onNewToken(String token) {

    }
}
