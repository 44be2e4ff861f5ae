package app.chat.data;

import app.database.UserSessionManager;
import app.injection.ConnectionLifecycle;
import app.notifications.CommentSink;
import app.notifications.DocumentSink;
import app.notifications.MessageSink;
import app.notifications.PollSink;
import app.notifications.ProjectUpdateSink;
import app.notifications.TimeTrackSink;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Builds the six notification sinks up front and registers their channels with the system when the
 * lifecycle initializes.
 */
public class NotificationChannels implements ConnectionLifecycle {
    private final Application application;

    private final TimeTrackSink chatChannel;
    private final MessageSink projectChannel;
    private final ProjectUpdateSink documentChannel;
    private final CommentSink pollChannel;
    private final DocumentSink commentChannel;
    private final PollSink storageChannel;

    /**
     * All sinks are created eagerly here, so the getters never return null and need no initialize
     * call first.
     */
    public NotificationChannels(Application application, UserSessionManager userSessionManager) {
        this.application = application;

        chatChannel = new TimeTrackSink(application, userSessionManager);
        projectChannel = new MessageSink(application, userSessionManager);
        documentChannel = new ProjectUpdateSink(application, userSessionManager);
        pollChannel = new CommentSink(application, userSessionManager);
        commentChannel = new DocumentSink(application, userSessionManager);
        storageChannel = new PollSink(application, userSessionManager);
    }

    @Override
    public void initialize() {
        // getSystemService may return null. In that case no channel is registered and initialize
        // simply returns.
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }

        // Notification channels exist only from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channels are collected into one list so all six are registered through a single
            // createNotificationChannels call.
            List<NotificationChannel> channels = new ArrayList<>();
            channels.add(chatChannel.createChannel());
            channels.add(projectChannel.createChannel());
            channels.add(documentChannel.createChannel());
            channels.add(pollChannel.createChannel());
            channels.add(commentChannel.createChannel());
            channels.add(storageChannel.createChannel());

            notificationManager.createNotificationChannels(channels);
        }

    }

    @Override
    public Function0 getCleanup() {
        return null;
    }

    /**
     * Getter names do not follow the field names. Each getter is identified by the sink type it
     * returns.
     */
    public DocumentSink getProjectChannel() {
        return commentChannel;
    }

    public MessageSink getCommentChannel() {
        return projectChannel;
    }

    public PollSink getStorageChannel() {
        return storageChannel;
    }

    public CommentSink getPollChannel() {
        return pollChannel;
    }

    public ProjectUpdateSink getDocumentChannel() {
        return documentChannel;
    }

    public TimeTrackSink getChatChannel() {
        return chatChannel;
    }
}
