/*
 * Handles a comment-added notification by showing a project comment through the comment sink and
 * then waking the connection manager. The sink is taken from the notification channels once, at
 * construction. Payloads without a project key or with an empty body are dropped, and no wake-up
 * happens for them.
 */
package notify;

import android.text.TextUtils;

import com.allator.probuild.app.data.notifications.CommentAddedNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.notifications.CommentSink;

public class CommentAddedNotifier extends NotifyHandler {

    private final CommentSink commentSink;
    private final ConnectionManager connectionManager;

    protected CommentAddedNotifier(NotificationChannels channels, ConnectionManager connectionManager, User user) {
        super(user);
        this.connectionManager = connectionManager;
        commentSink = channels.getCommentSink();
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        handleCommentAdded(user, (CommentAddedNotifyData) updateData);
    }

    protected void handleCommentAdded(User user, CommentAddedNotifyData data) {
        // Only the project key and the body are required. The post key and the title are passed on
        // unchecked, so they may be null.
        if (data.getProjectKey() != null && !TextUtils.isEmpty(data.getNotificationBody())) {
            commentSink.showProjectComment(user, data.getProjectKey(), data.getPostKey(), data.getNotificationTitle(), data.getNotificationBody());
            connectionManager.wakeUp();
        }
    }

}
