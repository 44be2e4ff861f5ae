/*
 * Picks and runs the handler for an incoming notification payload. The create method looks up the
 * target user by team and user key, then chooses a subclass by the payload's runtime type. A found
 * user with an unmatched type gets an UnknownNotifier. When no target user is found, a poll
 * request is served for the current user, if there is one. Every other case gets an
 * UnknownNotifier with no user. Callers then invoke handle, which logs the operation, passes the
 * stored user to process, and reports any exception instead of rethrowing it.
 */
package notify;

import android.app.Application;

import com.allator.probuild.app.data.notifications.ChatAddedNotifyData;
import com.allator.probuild.app.data.notifications.CommentAddedNotifyData;
import com.allator.probuild.app.data.notifications.DocumentEmailNotifyData;
import com.allator.probuild.app.data.notifications.MessageAddedNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.notifications.PollRequestedNotifyData;
import com.allator.probuild.app.data.notifications.ProjectUpdateNotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.database.SyncManager;
import app.database.UserSessionManager;
import com.allator.probuild.barestorage.BareStorageManager;
import app.messages.MessageStore;
import logging.Logger2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NotifyHandler {

    private static final Logger LOG = LoggerFactory.getLogger(NotifyHandler.class);

    public static NotifyHandler create(Application context, UserSessionManager userRepository,
                                       NotificationChannels channels, BareStorageManager bareStorageManager, MessageStore messageStore,
                                       SyncManager chatRepository, ConnectionManager connectionManager, NotifyData updateData) {
        User user = userRepository.findUser(updateData.getTargetTeamKey(), updateData.getTargetUserKey());
        // A poll request whose target user is found matches none of these branches and falls
        // through to UnknownNotifier.
        if (user != null) {
            if (updateData instanceof ChatAddedNotifyData) {
                return new ChatAddedNotifier(chatRepository, connectionManager, user);
            } else if (updateData instanceof MessageAddedNotifyData) {
                return new MessageAddedNotifier(context, channels, bareStorageManager, messageStore, chatRepository, userRepository, connectionManager, user);
            } else if (updateData instanceof ProjectUpdateNotifyData) {
                return new ProjectUpdateNotifier(channels, connectionManager, user);
            } else if (updateData instanceof CommentAddedNotifyData) {
                return new CommentAddedNotifier(channels, connectionManager, user);
            } else if (updateData instanceof DocumentEmailNotifyData) {
                return new DocumentEmailNotifier(channels, user);
            }
            return new UnknownNotifier(user);
        } else {
            User current = userRepository.getCurrentUser();
            // Poll requests are the only payloads served without a matched target user; they go to
            // whoever is currently signed in.
            if (current != null && updateData instanceof PollRequestedNotifyData) {
                return new PollRequestedNotifier(channels, current);
            }
        }
        // This is reached when no target user is found and the payload is not a servable poll
        // request, so the handler holds no user.
        return new UnknownNotifier(null);
    }

    private final User user;

    /**
     * This is null-safe because the factory can build an UnknownNotifier with a null user. The
     * same holds for userKey.
     */
    protected String teamKey() {
        return user != null ? user.getTeamKey() : null;
    }

    protected String userKey() {
        return user != null ? user.getUserKey() : null;
    }

    protected NotifyHandler(User user) {
        this.user = user;
    }

    public void handle(NotifyData updateData) {
        try {
            LOG.debug("Processing notify data: " + updateData.getOperation() + " for team: " + teamKey() + " user: " + userKey());
            // process receives the user chosen in create, so a subclass never looks the user up
            // again.
            process(user, updateData);
        } catch (Exception ex) {
            Logger2.reportError(ex, "Invalid notify data conversion / handling : " + updateData.getOperation() + " for team: " + teamKey() + " user: " + userKey());
        }
    }

    protected abstract void process(User user, NotifyData updateData);

}
