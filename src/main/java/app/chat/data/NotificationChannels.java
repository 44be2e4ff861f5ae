/*
 * Builds one notification sink per kind of event (time tracking, messages, project updates,
 * comments, documents and polls) from the same application and session manager. When initialize
 * runs, it registers each sink's channel with the system notification manager, and it hands the
 * sinks out through getters. The sinks are created once in the constructor and kept for the
 * object's lifetime, so each getter returns the same instance on every call. Channel registration
 * needs Android O or later and an available notification manager; otherwise initialize does
 * nothing.
 */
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

public class NotificationChannels implements ConnectionLifecycle {
    private final Application application;

    private final TimeTrackSink timeTrackSink;
    private final MessageSink messageSink;
    private final ProjectUpdateSink projectUpdateSink;
    private final CommentSink commentSink;
    private final DocumentSink documentSink;
    private final PollSink pollSink;

    /**
     * All six sinks receive the same Application and UserSessionManager and none is created
     * lazily, so the getters return non-null sinks even before initialize runs.
     */
    public NotificationChannels(Application application, UserSessionManager userSessionManager) {
        this.application = application;

        timeTrackSink = new TimeTrackSink(application, userSessionManager);
        messageSink = new MessageSink(application, userSessionManager);
        projectUpdateSink = new ProjectUpdateSink(application, userSessionManager);
        commentSink = new CommentSink(application, userSessionManager);
        documentSink = new DocumentSink(application, userSessionManager);
        pollSink = new PollSink(application, userSessionManager);
    }

    @Override
    public void initialize() {
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager no channel is created, and the method returns quietly
        // rather than throwing.
        if (null == notificationManager) {
            return;
        }

        // Notification channels exist only from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannel> channels = new ArrayList<>();
            channels.add(timeTrackSink.createChannel());
            channels.add(messageSink.createChannel());
            channels.add(projectUpdateSink.createChannel());
            channels.add(commentSink.createChannel());
            channels.add(documentSink.createChannel());
            channels.add(pollSink.createChannel());

            // All six channels are registered in a single call, in the order they were added to
            // the list.
            notificationManager.createNotificationChannels(channels);
        }

    }

    @Override
    public Function0 getCleanup() {
        // Returns null, so this lifecycle member supplies no cleanup function.
        return null;
    }

    public DocumentSink getDocumentSink() {
        return documentSink;
    }

    public MessageSink getMessageSink() {
        return messageSink;
    }

    public PollSink getPollSink() {
        return pollSink;
    }

    public CommentSink getCommentSink() {
        return commentSink;
    }

    public ProjectUpdateSink getProjectUpdateSink() {
        return projectUpdateSink;
    }

    public TimeTrackSink getTimeTrackSink() {
        return timeTrackSink;
    }
}
