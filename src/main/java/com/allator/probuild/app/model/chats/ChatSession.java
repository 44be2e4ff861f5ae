/*
 * Tracks one chat row for the list: the chat's members, its last few messages and the other
 * members' avatars. It tells the owning ChatListAdapter what changed by calling updateValue with
 * the chat key and a change tag. The constructor starts three listeners (members, the last six
 * messages, avatar file status), and dispose stops them along with one public user info listener
 * per member. Member updates rebuild the avatar keys and the set of per-user listeners. Each user
 * info update tries to rebuild the chat name, which is written back encrypted only once every
 * member's info has arrived.
 */
package com.allator.probuild.app.model.chats;

import android.text.TextUtils;

import app.crypto2.CryptoException;
import app.database.KeyValuePair;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.allator.probuild.app.data.chats.ChatUser;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.UserChat;
import com.allator.probuild.app.data.users.UserDataInfo;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatSession
{
    private final User currentUser;
    private final UserSessionManager chatDataSource;
    private final ChatListAdapter adapter;
    private final BareStorageManager storage;
    private final DatabasePaths database;
    private final Query messagesQuery;

    /**
     * Maps user key to UserInfoListener; kept in step with memberData by syncUserListeners.
     */
    private final Map userListeners = new HashMap();
    private final DatabaseReference chatRef;
    private final ValueEventListener membersListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseerror) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {

            // Model users by id / key string
            memberData = JsonUtils.fromSnapshot(snapshot, new TypeToken<HashMap<String, ChatUser>>(){}.getType());

            // Notify list changes
            adapter.updateValue(getChatState().getKey(), "chatChanged");

            updateAvatars();
            // Starts listeners for new members and detaches those that left; each new listener may
            // later trigger updateChatName.
            syncUserListeners();
        }
    };

    private final List recentMessages = new ArrayList();
    private final ValueEventListener lastMessagesListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseerror) {
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // The list is rebuilt from scratch on each update, in the query's order, and its last
            // entry is what getLastMessage returns.
            recentMessages.clear();
            if(dataSnapshot.exists()) {
                Iterator it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    DataSnapshot messageSnap = (DataSnapshot) it.next();
                    Message message = (Message) JsonUtils.fromMap((Map) messageSnap.getValue(), Message.class);
                    recentMessages.add(new KeyValuePair(messageSnap.getKey(), message));
                }
            }

            // The preview is decrypted here once per update, not on each read.
            lastMessagePreview = chatState.decryptMessage(getLastMessage());

            // Notify list changes
            adapter.updateValue(chatState.getKey(), "lastMessagesChanged");
        }
    };

    /**
     * User key to ChatUser, null until the first members snapshot.
     */
    private HashMap memberData;
    /**
     * Other members' keys, without the current user; only the first three map to avatar slots.
     */
    private List avatarUserKeys;
    private ChatContent chatState;
    private final ResultCallback avatarChangeListener = new ResultCallback() {
        @Override
        public void onResult(ActiveFileStatus status) {
            if (avatarUserKeys != null && status.isAvatar() ) {

                String userKey = status.getAvatarId();
                // Only keys at positions 0 to 2 raise a tag; a user who is not listed, or is
                // listed further down, is ignored.
                int position = userKey != null ? avatarUserKeys.indexOf(userKey) : -1;
                if (position >= 0) {
                    // The current user's own avatar never raises a tag, and nothing is sent until
                    // the file status is ready to transfer.
                    if (!TextUtils.equals(currentUser.getUserKey(), userKey) && status
                            .isReadyToTransfer()) {
                        if (position == 0) {
                            adapter.updateValue(chatState.getKey(), "avatarPrimaryChanged");
                        }
                        if (position == 1) {
                            adapter.updateValue(chatState.getKey(), "avatarSecondChanged");
                        }
                        if (position == 2) {
                            adapter.updateValue(chatState.getKey(), "avatarThirdChanged");
                        }
                    }
                }
            }
        }
    };
    private String lastMessagePreview;

    public ChatSession(BareStorageManager storage, UserSessionManager chatDataSource, ChatListAdapter adapter, User currentUser, DatabasePaths database, String chatKey, UserChat chat) {
        super();
        this.storage = storage;
        this.chatDataSource = chatDataSource;
        this.adapter = adapter;
        this.currentUser = currentUser;
        this.database = database;
        this.chatState = new ChatContent(chatDataSource, chatKey, chat);
        this.chatRef = database.chatUsers(chatKey).ref();
        // Listeners start here, so every session needs a later dispose call or its database and
        // storage listeners stay registered.
        chatRef.addValueEventListener(membersListener);
        // Six messages are fetched so getMessageCountLabel can show 5+ once at least six exist.
        this.messagesQuery = database.messages(chatKey).ref().limitToLast(6);
        messagesQuery.addValueEventListener(lastMessagesListener);
        storage.addListener(avatarChangeListener);
    }

    /**
     * True only when every member key has a listener whose user info has arrived; false while
     * memberData is null, and true for an empty member map.
     */
    private boolean hasAllUserData() {
        if(memberData == null)
            return false;

        Iterator it = memberData.keySet().iterator();
        while(it.hasNext())
        {
            UserInfoListener userListener = (UserInfoListener)userListeners.get( (String) it.next() );
            if(userListener != null && userListener.userInfo != null)
                continue;
            else
                return false;
        }

        return true;
    }

    private void syncUserListeners()
    {
        if(memberData != null) {
            Iterator it = memberData.keySet().iterator();
            while (it.hasNext()) {

                String userKey = (String) it.next();
                if (!userListeners.containsKey(userKey))
                    userListeners.put(userKey, new UserInfoListener(userKey));
            }
        }

        // Any listener whose key is no longer a member is removed and detached; with no
        // memberData, all of them go.
        List orphanKeys = new ArrayList(userListeners.keySet());
        if(memberData != null)
            orphanKeys.removeAll(memberData.keySet());
        Iterator it = orphanKeys.iterator();
        while(it.hasNext()) {
            UserInfoListener listener = (UserInfoListener) userListeners.remove((String) it.next());
            listener.detach();
        }
    }

    private void updateAvatars()
    {
        if(memberData != null) {

            List keys = new ArrayList(memberData.keySet());
            // Removing the current user means a two-person chat has one avatar key.
            keys.remove(currentUser.getUserKey());

            int previousCount = avatarUserKeys == null ? 0 : Math.min(avatarUserKeys
                    .size(), 3);
            int newCount = Math.min(keys.size(), 3);

            avatarUserKeys = keys;

            // The same slot count (1 to 3) sends one tag per slot; for example, 2 before and 2
            // after sends primary and second. A changed count, or a first load, sends
            // avatarChanged.
            if (previousCount != 0 && previousCount == newCount) {
                adapter.updateValue(chatState.getKey(), "avatarPrimaryChanged");

                if (previousCount > 1)
                    adapter.updateValue(chatState.getKey(), "avatarSecondChanged");

                if (previousCount > 2)
                    adapter.updateValue(chatState.getKey(), "avatarThirdChanged");
            } else
                adapter.updateValue(chatState.getKey(), "avatarChanged");
        }
    }

    // Builds the chat name from the other members' names and stores it when it changed.
    private void updateChatName() {
        if(hasAllUserData()) {

            StringBuilder nameList = new StringBuilder();
            // Counts other members: with 3 members in total both names show, with 4 or more only
            // first names.
            boolean includeLastName = memberData.size() - 1 < 3;

            // Names follow HashMap key order, which is not fixed.
            Iterator citer = memberData.keySet().iterator();
            while(citer.hasNext()) {

                String key = (String) citer.next();

                if (TextUtils.equals(key, currentUser.getUserKey()))
                    continue;

                if (nameList.length() > 0)
                    nameList.append(", ");

                UserInfoListener infoListener = (UserInfoListener)userListeners.get(key);
                String firstName = infoListener.getDecryptedFirstName();
                if (firstName == null)
                    continue;

                nameList.append(firstName);

                if(includeLastName) {
                    String lastName = infoListener.getDecryptedLastName();
                    if (lastName != null)
                        nameList.append(" ").append(lastName);
                }
            }

            String newName = nameList.toString();
            // The name is written only when it differs from the stored one, so repeated user info
            // updates do not rewrite an unchanged name.
            if (!TextUtils.equals(chatState.getName(), newName)) {

                String encrypt = chatState.encrypt(newName);
                // If encryption yields null, nothing is written.
                if(encrypt != null)
                    database.chatListName(currentUser.getUserKey(), chatState.getKey())
                            .ref().setValue(encrypt);
            }
        }
    }

    public List getAvatarUserKeys()
    {
        return avatarUserKeys;
    }

    public HashMap getMemberData() {
        return memberData;
    }

    public ChatContent getChatState() {
        return chatState;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public Message getLastMessage()
    {
        if(!recentMessages.isEmpty()) {
            KeyValuePair item = (KeyValuePair) recentMessages.get(recentMessages.size() - 1);
            return (Message) item.getValue();
        }

        return null;
    }

    public String getLastMessagePreview()
    {
        return lastMessagePreview;
    }

    public String getLastMessageSender() {

        if(!recentMessages.isEmpty()) {
            KeyValuePair pair = (KeyValuePair) recentMessages.get(recentMessages.size() - 1);
            return ((Message) pair.getValue()).getCreatedBy();
        }

        return null;
    }

    public String getMessageCountLabel() {

        // The count comes from ChatContent's view of the fetched messages, which come from a query
        // capped at six.
        List recentMessages = chatState.getRecentMessages(this.recentMessages, -1);
        if(!recentMessages.isEmpty()) {
            int count = recentMessages.size();
            // Six items means the cap was reached, so it shows 5+; three items show 3.
            return count == 6 ? (count - 1) + "+" : String.valueOf(recentMessages.size());
        }

        return null;
    }

    public boolean hasMessages()
    {
        // True when the chat record has a last message time, or when at least one message has been
        // loaded.
        return chatState.getChat() != null && chatState.getChat().getLastMessageCreatedAt() != null
                || getLastMessage() != null;
    }

    public void dispose()
    {
        // Stops the three listeners added in the constructor.
        chatRef.removeEventListener(membersListener);
        messagesQuery.removeEventListener(lastMessagesListener);
        storage.removeListener(avatarChangeListener);

        // Clear listeners
        Iterator it = userListeners.values().iterator();
        // User listeners are detached but left in the map.
        while(it.hasNext())
            ((UserInfoListener)it.next()).detach();
    }

    // Replaced without updating members

    public void updateChat(UserChat chat)
    {
        // Keeps the old key, so adapter notifications still use the same chat.
        chatState = new ChatContent(chatDataSource, chatState.getKey(), chat);
    }

    /**
     * One per member: watches that user's public info and, on each change, retries the chat name.
     */
    private class UserInfoListener implements ValueEventListener
    {
        private final DatabaseReference userRef;
        private UserDataInfo userInfo;

        public UserInfoListener(String userKey)
        {
            userRef = database.publicUserInfo( userKey ).ref();
            // Registered on construction; syncUserListeners or dispose must call detach.
            userRef.addValueEventListener(this);
        }

        private void detach() {
            userRef.removeEventListener(this);
        }

        private String getDecryptedFirstName() {
            try {
                // Decryption uses the current user's team encryptor; a missing record or a
                // CryptoException gives null, which updateChatName treats as no first name.
                return userInfo != null ? currentUser.getTeamDataEncryptor()
                        .decrypt(userInfo.getFirstName()) : null;
            } catch (CryptoException exception) {
                return null;
            }
        }

        private String getDecryptedLastName() {
            try {
                // Same as the first name; a null last name is simply left out.
                return userInfo != null ? currentUser.getTeamDataEncryptor()
                        .decrypt(userInfo.getLastName()) : null;
            } catch (CryptoException exception) {
                return null;
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseerror)
        {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            // Each snapshot replaces the old info; updateChatName does nothing until every
            // member's info has arrived.
            userInfo = JsonUtils.fromSnapshot(snapshot, UserDataInfo.class);
            updateChatName();
        }
    }
}
