/*
 * Handles a new chat message for one user. It first records the message time on the chat. If the
 * sender is the user themselves, it clears that chat's stored messages and the shown
 * notifications. Otherwise it stores the message and shows a summary of up to five unread
 * messages. Both paths then flag the chat for sync and wake the connection manager. Sender names,
 * chat names and message text are decrypted with the user's team data encryptor.
 */
package notify;

import android.app.Application;
import android.text.TextUtils;

import com.allator.probuild.R;
import com.allator.probuild.app.data.notifications.MessageAddedNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;
import app.database.ChatRepository;
import app.database.ConnectionManager;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.notifications.MessageSink;
import com.allator.probuild.barestorage.BareStorageManager;
import app.messages.MessageStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageAddedNotifier extends NotifyHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MessageAddedNotifier.class);

    private final Application context;
    private final MessageSink messageSink;
    private final UserSessionManager userSessions;
    private final BareStorageManager storage;
    private final SyncManager chatRepo;
    private final MessageStore messageStore;
    private final ConnectionManager connectionManager;

    protected MessageAddedNotifier(Application context, NotificationChannels channels, BareStorageManager bareStorageManager,
                                   MessageStore messageStore, SyncManager chatRepository,
                                   UserSessionManager users, ConnectionManager connectionManager, User user) {
        super(user);
        this.context = context;
        messageSink = channels.getMessageSink();
        this.storage = bareStorageManager;
        this.messageStore = messageStore;
        this.chatRepo = chatRepository;
        this.userSessions = users;
        this.connectionManager = connectionManager;
    }

    /**
     * Returns a localized "me" label when the user sent the message. In group chats it returns the
     * sender's decrypted first name. Otherwise it returns null, so the caller adds no prefix. A
     * decryption failure is logged and also yields null.
     */
    private String senderName(User user, boolean multiUser, MessageAddedNotifyData data) {
        String from = null;
        if (TextUtils.equals(user.getUserKey(), data.getUserKey())) {
            from = context.getString(R.string.sender_is_me);
        } else if (multiUser) {
            try {
                from = user.getTeamDataEncryptor().decrypt(data.getFirstName());
            } catch (CryptoException ex) {
                LOG.warn("Failed to decrypt message user's name.", ex);
            }
        }
        return from;
    }

    /**
     * A null or "message" type decrypts the text, and a "photo" type uses a fixed localized
     * string. Any other type returns null, and the caller drops that entry.
     */
    private String messagePreview(StringEncryptor dec, MessageAddedNotifyData data) {
        String message = null;
        String type = data.getType();
        if (type == null || TextUtils.equals(type, "message")) {
            message = dec.tryDecrypt(data.getMessage());
        } else if (TextUtils.equals(type, "photo")) {
            message = context.getString(R.string.photo_message_notification);
        }
        return message;
    }

    /**
     * Builds display lines from the stored messages in list order, prefixing each with the sender
     * when one is known. Entries whose preview is null are left out.
     */
    private List<String> recentMessages(User user, StringEncryptor dec, MessageAddedNotifyData data, List<MessageAddedNotifyData> recent) {
        ArrayList<String> result = new ArrayList<>();
        if (recent != null) {
            // The member count comes from the payload passed in, not from each stored entry. For
            // example, a total of 3 counts as a group chat and shows first names, while 2 shows no
            // prefix for the other person.
            boolean multiUser = data.getTotalUsersNumber() > 2;
            // Keys are compared as strings with compareTo. For example, with last-read key "m05",
            // entries "m04" and "m05" are skipped and "m06" is kept. With no last-read key,
            // nothing is skipped.
            for (MessageAddedNotifyData old : recent) {
                // Skip messages that were already read.
                if (data.getLastReadMessageKey() != null && old.getMessageKey().compareTo(data.getLastReadMessageKey()) <= 0) continue;
                String message = messagePreview(dec, old);
                if (message != null) {
                    String from = senderName(user, multiUser, old);
                    result.add((from != null ? from + context.getString(R.string.prefix_message_from) + " " : "") + message);
                }
            }
        }
        // Keep only the five most recent messages.
        if (result.size() < 5) return result;
        // For seven lines this returns subList(2, 7), the last five, as a view backed by result.
        return result.subList(result.size() - 5, result.size());
    }

    private void notifyRecentMessages(User user, String chatKey, List<MessageAddedNotifyData> recent) {
        // The last element of the stored list supplies the chat name, the last-read key and the
        // member count for the whole summary. A null or empty list shows nothing.
        MessageAddedNotifyData data = recent != null && !recent.isEmpty() ? recent.get(recent.size() - 1) : null;
        if (data != null) {
            StringEncryptor dec = user.getTeamDataEncryptor();
            String chatName = dec.tryDecrypt(data.getChatName());
            List<String> messages = recentMessages(user, dec, data, recent);
            // If every entry was read or had no preview, no notification is shown.
            if (!messages.isEmpty()) {
                messageSink.showMessages(user, chatKey, chatName, messages);
            }
        }
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        handleMessageAdded(user, (MessageAddedNotifyData) updateData);
    }

    protected void handleMessageAdded(User user, MessageAddedNotifyData data) {
        String chatKey = data.getChatKey();
        String messageKey = data.getMessageKey();
        if (data.getChatKey() != null && data.getMessageKey() != null) {

            // A fresh ChatRepository is built for each message, bound to this user's document
            // paths. The last-message time is updated on both branches below.
            new ChatRepository(context, storage, userSessions, DatabasePaths.forDocuments(user)).setLastMessageAt(chatKey, data.getCreatedAt());

            // Sender and recipient are matched by user key.
            if (TextUtils.equals(user.getUserKey(), data.getUserKey())) {
                // Message from current user (other device).
                // Delete old notifications and ignore new one.
                messageStore.deleteMessages(user.getUserKey(), chatKey);
                messageSink.clearNotifications(user);
                LOG.debug("Message from current user (other device). Clear previous and ignoring message " + messageKey);
            } else {
                // The message is stored before the list is read back, so the summary includes it.
                messageStore.addMessage(user.getUserKey(), chatKey, data);
                LOG.debug("Saved notification for message " + data.getMessageKey() + " and notifying user.");
                notifyRecentMessages(user, chatKey, messageStore.getMessages(user.getUserKey(), chatKey));
            }
            // This runs for own and foreign messages alike.
            chatRepo.setChatSync(user, chatKey, true);
            connectionManager.wakeUp();
        }
    }

}
