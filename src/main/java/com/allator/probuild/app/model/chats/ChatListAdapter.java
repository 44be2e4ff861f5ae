/*
 * Keeps a paged, observable list of the current user's chats, read from that user's chat list
 * entries ordered by lastMessageCreatedAt. Each new entry's map is turned into a UserChat and
 * wrapped in a ChatSession, which listens for members, recent messages and avatars and reports
 * changes back through updateValue. Later updates replace the session's chat data in place,
 * released entries are disposed so their listeners stop, and observers are notified whenever items
 * change. compareNonNull compares two entries by UserChat's own compareTo.
 */
package com.allator.probuild.app.model.chats;

import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;
import com.allator.probuild.app.data.chats.UserChat;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class ChatListAdapter extends FirebasePagingArray {
    private final User currentUser;
    private final UserSessionManager chatDataSource;
    private final BareStorageManager storage;
    private final DatabasePaths database;
    private final boolean hideEmptyChats;

    public ChatListAdapter(BareStorageManager storage, UserSessionManager chatDataSource, User currentUser, DatabasePaths database) {
        this(storage, chatDataSource, currentUser, database, false);
    }

    public ChatListAdapter(BareStorageManager storage, UserSessionManager chatDataSource, User currentUser, DatabasePaths database, boolean hideEmptyChats) {
        super(database.chatListEntry(currentUser.getUserKey()).ref().orderByChild("lastMessageCreatedAt"), 10, 5, true, ChatSession.class);
        this.storage = storage;
        this.chatDataSource = chatDataSource;
        this.currentUser = currentUser;
        this.database = database;
        this.hideEmptyChats = hideEmptyChats;
    }

    @Override
    protected Object mergeValue(String chatId, Object item, Object dataModel) {
        return updateChatItem(chatId, (ChatSession) item, dataModel);
    }

    @Override
    protected boolean acceptItem(int location, String key, Object item) {
        return shouldShowChat(location, key, (ChatSession) item);
    }

    @Override
    protected ChatSession createValue(String chatId, Object dataModel) {
        UserChat chat = (UserChat) JsonUtils.fromMap((Map) dataModel, UserChat.class);
        return new ChatSession(storage, chatDataSource, this, currentUser, database, chatId, chat);
    }

    protected void disposeChatItem(String chatId, ChatSession item) {
        item.dispose();
    }

    protected boolean shouldShowChat(int location, String key, ChatSession item) {
        // Empty chats are dropped only when hideEmptyChats is set; every item must still pass the
        // base class check.
        return (item.hasMessages() || !hideEmptyChats) && super.acceptItem(location, key, item);
    }

    // Returns the key of the loaded chat whose members are exactly the given user keys.
    public String findChatIdByMembers(Collection ids) {
        // A null collection returns null; only chats already loaded into the list are searched.
        if (ids != null) {
            // Sorted sets ignore order and duplicates, so ids [b, a, a] match a chat whose members
            // are {a, b}.
            TreeSet sorted = new TreeSet(ids);
            for(int i = 0; i < getCount(); i++) {
                ChatSession chat = (ChatSession) getItem(i);
                HashMap membersByID = chat.getMemberData();
                // The size test avoids building a second set for chats with the wrong member
                // count.
                if (membersByID != null && sorted.size() == membersByID.size() && sorted.equals(new TreeSet(membersByID.keySet()))) {
                    return chat.getChatState().getKey();
                }
            }
        }
        return null;
    }

    protected ChatSession updateChatItem(String chatId, ChatSession item, Object dataModel) {
        // Keeps the same ChatSession object, so its listeners survive; only the chat data is
        // replaced.
        item.updateChat((UserChat) JsonUtils.fromMap((Map) dataModel, UserChat.class));
        return item;
    }

    @Override
    public int compareNonNull(KeyedSnapshot first, KeyedSnapshot second) {
        UserChat chat0 = (((ChatSession) first.getValue()).getChatState().getChat());
        UserChat chat1 = (((ChatSession) second.getValue()).getChatState().getChat());
        return chat0.compareTo(chat1);
    }

    @Override
    protected void onItemsChanged() {
        notifyObservers();
    }

    @Override
    protected void releaseValue(String key, Object value) {
        // Disposing removes the session's database and storage listeners when the list lets go of
        // it.
        disposeChatItem(key, (ChatSession) value);
    }
}
