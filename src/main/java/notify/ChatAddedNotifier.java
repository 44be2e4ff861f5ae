/*
 * Handles a chat-added notification for one user by flagging that chat for sync and then waking
 * the connection manager. A payload with no chat key is ignored.
 */
package notify;

import com.allator.probuild.app.data.notifications.ChatAddedNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.model.users.User;

import app.database.ConnectionManager;
import app.database.SyncManager;

public class ChatAddedNotifier extends NotifyHandler {

    private final SyncManager chatRepo;
    private final ConnectionManager connectionManager;

    protected ChatAddedNotifier(SyncManager chatRepository, ConnectionManager connectionManager, User user) {
        super(user);
        this.chatRepo = chatRepository;
        this.connectionManager = connectionManager;
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        // The cast relies on NotifyHandler.create pairing this handler only with
        // ChatAddedNotifyData; a mismatch throws here and is caught and reported in handle.
        handleChatAdded(user, (ChatAddedNotifyData) updateData);
    }

    protected void handleChatAdded(User user, ChatAddedNotifyData data) {
        if (data.getChatKey() != null) {
            // Mark the chat as needing a sync.
            chatRepo.setChatSync(user, data.getChatKey(), true);
            // This runs only after the sync flag is set, and only when a chat key is present.
            connectionManager.wakeUp();
        }
    }

}
