/*
 * Writes chats and messages to the Firebase Realtime Database at locations built by DatabasePaths.
 * createChat pushes a chat node and clears its messages node. It then writes one encrypted
 * chat-list entry per member and a NewChatEvent together in one updateChildren call. sendText and
 * sendPhotos each write a message and a NewMessageEvent in one update, then stamp the sender's
 * chat-list entry through setLastMessageAt. Photo bytes go to BareStorageManager at the same path
 * as the message node, passed through a FileContentTransformer built from the chat's encryptor.
 */
package app.database;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import app.avatar.cache.PageInfo;
import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.Chat;
import com.allator.probuild.app.data.chats.PhotoMessage;
import com.allator.probuild.app.data.chats.TextMessage;
import com.allator.probuild.app.data.chats.UserChat;
import com.allator.probuild.app.data.events.NewChatEvent;
import com.allator.probuild.app.data.events.NewMessageEvent;
import app.database2.DatabasePaths;
import app.devicestorage.UriMetadataFetcher;
import app.documents.sync.FileContentTransformer;
import com.allator.probuild.app.model.chats.ChatContent;
import com.allator.probuild.app.model.users.CreateChatMember;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.ImageUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.SecretCrypto;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatRepository {
    private static final Logger log = LoggerFactory.getLogger(ChatRepository.class);

    private final BareStorageManager store;
    private final UserSessionManager sessionManager;
    private final Application app;
    private final DatabasePaths paths;

    public ChatRepository(Application app, BareStorageManager store, UserSessionManager sessionManager, DatabasePaths paths) {
        this.app = app;
        this.store = store;
        this.sessionManager = sessionManager;
        this.paths = paths;
    }

    /**
     * Builds a chat title from every member except excluded, separated by ", ", in the map's
     * iteration order. Last names are added only when the other members number fewer than three.
     * With three members A, B and C, A's title is "B Roe, C Lee". With five members, each title
     * holds first names only.
     */
    private String joinOtherNames(String excluded, Map<String, CreateChatMember> otherMembers) {
        StringBuilder builder = new StringBuilder();
        // Subtracting one counts the members other than excluded, which holds when excluded is one
        // of the map's keys. Example: 4 entries gives 3 < 3, which is false, so no last names.
        boolean useLastName = otherMembers.size() - 1 < 3;

        for (String key : otherMembers.keySet()) {
            if (TextUtils.equals(key, excluded))
                continue;

            if (builder.length() > 0)
                builder.append(", ");

            CreateChatMember createChatMember = otherMembers.get(key);
            if (createChatMember != null && createChatMember.getFirstName() != null) {
                builder.append(createChatMember.getFirstName());
                if (useLastName && createChatMember.getLastName() != null) {
                    builder.append(" ");
                    builder.append(createChatMember.getLastName());
                }
            }
        }
        return builder.toString();
    }

    private void sendPhotos(List<Uri> photos, String chatKey, StringEncryptor encryptor) {
        for (Uri uri : photos) {
            // push() makes the key on the client, so it can name both the database node and the
            // storage file before anything is written.
            String messageKey = paths.messages(chatKey).ref().push().getKey();
            Map<String, Object> updateMap = new LinkedHashMap<>();

            PageInfo imageInfo = ImageUtils.getImageInfo(uri);

            PhotoMessage photoMessage = new PhotoMessage();
            photoMessage.setCreatedBy(paths.userKey());
            photoMessage.setCreatedAt(DateTimeUtils.nowIso8601());
            photoMessage.setMimeType(imageInfo.getMimeType());
            photoMessage.getImageMetadata().setWidth(imageInfo.getWidth());
            photoMessage.getImageMetadata().setHeight(imageInfo.getHeight());

            // The map is untyped so that "generation" can be dropped and no value is written for
            // that field.
            Map map = JsonUtils.toMap(photoMessage);
            map.remove("generation");

            updateMap.put(paths.message(chatKey, messageKey).path(), map);

            NewMessageEvent newMessageEvent = new NewMessageEvent(DateTimeUtils.nowIso8601());
            newMessageEvent.setTeamKey(paths.teamKey());
            newMessageEvent.setUserKey(paths.userKey());
            newMessageEvent.setChatKey(chatKey);
            newMessageEvent.setMessageKey(messageKey);
            // The event goes into the same update map as the message, so both are written by one
            // updateChildren call.
            updateMap.put(paths.event(paths.events().ref().push().getKey()).path(), JsonUtils.toMap(newMessageEvent));

            // The returned task is not observed, so the upload below starts without waiting for
            // the database write.
            FirebaseDatabase.getInstance().getReference().updateChildren(updateMap);

            // The file is stored at the message's own path, so a photo can be found from its
            // message key.
            final String path = paths.message(chatKey, messageKey).path();
            store.getFileReference(path).getRequest()
                    .setTransformer(new FileContentTransformer(encryptor))
                    .upload(uri, new UriMetadataFetcher(app, uri));

            // This runs once per photo, so after the loop the entry holds the last photo's
            // timestamp.
            setLastMessageAt(chatKey, photoMessage.getCreatedAt());
        }
    }

    /**
     * Returns null when name encryption fails. The chat node and the cleared
     * messages node are already written by then.
     */
    public ChatContent createChat(User currentUser, Map<String, CreateChatMember> usersToAdd) {
        try {
            // Every team, one that requires a password too, takes the team data key: ChatContent
            // reads the titles back with it.
            String chatEncryptionKey = paths.teamDataEncryptor().getKey();

            Chat chat = new Chat();
            chat.setCreatedBy(paths.userKey());
            chat.setCreatedAt(DateTimeUtils.nowIso8601());

            // Every key in usersToAdd is added with the same timestamp, including the current
            // user's key when it is present.
            chat.addUsers(usersToAdd.keySet(), DateTimeUtils.nowIso8601());

            DatabaseReference ref = paths.chats().ref().push();
            // These writes run before, and apart from, the batched update below. If a later step
            // throws, they stay in place.
            ref.setValue(chat);

            String chatKey = ref.getKey();

            // Writing null removes anything already stored at the new chat's messages path.
            paths.messages(chatKey).ref().setValue(null);

            // Create encrypted chat list entries for each user
            Map<String, Object> updateMap = new LinkedHashMap<>();
            UserChat userChat = null;
            // Each member's entry is titled with the other members' names, so each user sees a
            // different name for the same chat.
            for (String userKey : usersToAdd.keySet()) {
                String chatUserName = joinOtherNames(userKey, usersToAdd);

                UserChat dbChat = new UserChat();
                // An empty title is stored as null rather than encrypted. This happens when the
                // member is the only entry in the map.
                dbChat.setName(!TextUtils.isEmpty(chatUserName) ? SecretCrypto.encryptAesWithSecret(chatEncryptionKey, chatUserName) : null);
                updateMap.put(paths.chatListItem(userKey, chatKey).path(), JsonUtils.toMap(dbChat));

                // Collect the current user's chat entry
                if (TextUtils.equals(userKey, currentUser.getUserKey()))
                    userChat = dbChat;
            }

            DatabaseReference eventRef = paths.events().ref().push();
            NewChatEvent createChatEvent = new NewChatEvent(DateTimeUtils.nowIso8601());
            createChatEvent.setTeamKey(paths.teamKey());
            createChatEvent.setUserKey(paths.userKey());
            createChatEvent.setChatKey(chatKey);
            updateMap.put(paths.event(eventRef.getKey()).path(), JsonUtils.toMap(createChatEvent));

            // All chat-list entries and the NewChatEvent are written together in one multi-path
            // update.
            FirebaseDatabase.getInstance().getReference().updateChildren(updateMap);

            Analytics.logEvent3("chat_created");

            return new ChatContent(sessionManager, chatKey, userChat);

        } catch (CryptoException e) {
            log.error("Failed to create chat key or encrypt chat key for others.", e);
        }

        return null;
    }

    /**
     * Returns at once. Photos are sent one by one on the shared pool thread, and any exception
     * surfaces there, not to the caller.
     */
    public void sendPhotosAsync(String chatKey, StringEncryptor encryptor, List<Uri> photos) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> sendPhotos(photos, chatKey, encryptor));
    }

    /**
     * Returns the new message key, or null when encryption fails. In that case nothing has been
     * written, because push() only creates a key on the client.
     */
    public String sendText(String chatKey, StringEncryptor encryptor, String text) {
        try {
            String messageKey = paths.messages(chatKey).ref().push().getKey();

            Map<String, Object> updateMap = new LinkedHashMap<>();

            TextMessage textMessage = new TextMessage();
            textMessage.setCreatedBy(paths.userKey());
            textMessage.setCreatedAt(DateTimeUtils.nowIso8601());
            // Encryption happens before any database write, so a CryptoException leaves no partial
            // message.
            textMessage.setMessage(encryptor.encrypt(text));

            updateMap.put(paths.message(chatKey, messageKey).path(), JsonUtils.toMap(textMessage));

            NewMessageEvent newMessageEvent = new NewMessageEvent(DateTimeUtils.nowIso8601());
            newMessageEvent.setTeamKey(paths.teamKey());
            newMessageEvent.setUserKey(paths.userKey());
            newMessageEvent.setChatKey(chatKey);
            newMessageEvent.setMessageKey(messageKey);
            updateMap.put(paths.event(paths.events().ref().push().getKey()).path(), JsonUtils.toMap(newMessageEvent));

            FirebaseDatabase.getInstance().getReference().updateChildren(updateMap);

            setLastMessageAt(chatKey, textMessage.getCreatedAt());

            return messageKey;
        } catch (CryptoException e) {
            log.error("Failed to encrypt message.", e);
        }

        return null;
    }

    /**
     * Only the current user's chat-list entry is stamped. Other members' entries are left
     * unchanged here.
     */
    public void setLastMessageAt(String chatKey, String createdAt) {
        paths.chatListLastMessageCreatedAt(paths.userKey(), chatKey).ref().setValue(createdAt);
    }
}
