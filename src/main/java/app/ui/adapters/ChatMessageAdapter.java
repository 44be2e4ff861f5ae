/*
 * Drives a RecyclerView for one chat: position 0 is a members row, the last position is a progress
 * row, and each position between shows the message at index position minus one of a
 * ChatMessageList. The constructor builds four live sources: the message list, the chat user
 * selection, the typing list and a database listener on per-user states. It wires each source to
 * notify calls that rebind the matching rows. Rows are bound only through the payload overload of
 * onBindViewHolder, where each payload string picks which parts of a message row are redrawn and
 * an empty payload list redraws all of it. release detaches the listeners and closes the sources
 * built here.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.allator.probuild.app.R;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;
import app.chat.viewholder.BaseMessageViewHolder;
import app.chat.viewholder.ChatMembersViewHolder;
import app.chat.viewholder.HeaderViewHolder;
import app.chat.viewholder.PhotoViewHolder;
import app.chat.viewholder.ProgressViewHolder;
import app.chat.viewholder.TextViewHolder;
import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.PhotoMessage;
import com.allator.probuild.app.data.chats.TextMessage;
import com.allator.probuild.app.data.chats.UserState;
import app.database2.DatabasePaths;
import app.injection.AppSettings;
import com.allator.probuild.app.model.chats.ChatMessageItem;
import com.allator.probuild.app.model.chats.ChatMessageList;
import com.allator.probuild.app.model.chats.TypingStatusList;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListSelection;
import app.ui.injection.ViewTextInjector;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter for the messages of a chat.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter implements ViewClickListener {

    private static final Logger logger = LoggerFactory.getLogger(ChatMessageList.class);

    /**
     * View type ids returned by getItemViewType and mapped to holders in onCreateViewHolder; they
     * must stay distinct for the switch there.
     */
    private static final int TYPE_MEMBERS = 0;

    private static final int TYPE_PROGRESS = 1;

    private static final int TYPE_USER_PHOTO = 6;

    private static final int TYPE_FELLOW_PHOTO = 7;

    /**
     * The header types are chosen for any message that is neither a TextMessage nor a
     * PhotoMessage.
     */
    private static final int TYPE_USER_HEADER = 2;

    private static final int TYPE_FELLOW_HEADER = 3;

    private static final int TYPE_USER_MESSAGE = 4;

    private static final int TYPE_FELLOW_MESSAGE = 5;

    private final User currentUser;
    private final ChatMessageList chatMessages;
    private final UserListSelection chatUsers;

    /**
     * Receives photo taps forwarded from onViewClick, together with the tapped message's key.
     */
    private final ViewTextInjector mediaClickHandler;

    /**
     * Rebinds the trailing progress row when the message list reports ready, so its loading state
     * is redrawn.
     */
    private final ReadyListener trailingRowCallback = () -> refreshTrailingItem();

    private final ListUpdateCallback messageListener = new AdapterUpdateCallback(ChatMessageAdapter.this, 1);

    private final TypingStatusList typingState;
    /**
     * A full refresh is needed because getItemCount reports zero until the user list is ready, so
     * the whole row count changes at once.
     */
    private final ReadyListener userListChangedCallback = this::notifyDataSetChanged;
    /**
     * User list events only affect the members row at position 0, so each one rebinds that row
     * alone.
     */
    private final ListUpdateCallback userEventListener = new NoOpListUpdateCallback<ActiveTimesheetWatcher>() {
        @Override
        public void onInserted(int index, String key, ActiveTimesheetWatcher value) {
            notifyItemChanged(0);
        }

        @Override
        public void onChanged(int index, String key, ActiveTimesheetWatcher value, Object payload) {
            notifyItemChanged(0, payload);
        }

        /**
         * Called when an item in the list has been deleted.
         *
         * @param index The index of the item.
         * @param key   The key of the item.
         * @param value The value of the item.
         */
        @Override
        public void onRemoved(int index, String key, ActiveTimesheetWatcher value) {
            notifyItemChanged(0);
        }
    };

    /**
     * Typing events likewise touch only the members row at position 0.
     */
    private final ListUpdateCallback typingEventListener = new ListUpdateCallback<Long>() {
        @Override
        public void onInserted(int index, String key, Long value) {
            notifyItemChanged(0);
        }

        @Override
        public void onChanged(int index, String key, Long value, Object payload) {
            // A typingEnded payload becomes a plain rebind of row 0, which the holder receives as
            // an empty payload list; any other payload is passed through for a partial update.
            if (payload instanceof String
                && TextUtils.equals((String) payload, "typingEnded")) {
                notifyItemChanged(0);
            }
            else {
                notifyItemChanged(0, payload);
            }
        }

        @Override
        public void onMoved(int fromIndex, int toIndex, String key, Long value) {

        }

        @Override
        public void onRemoved(int index, String key, Long value) {
            notifyItemChanged(0);
        }
    };
    /**
     * Mirrors the chat's per-user states into userStates, keyed by the child's key, and asks the
     * rows to redraw when another user's state changes.
     */
    private final ChildEventListener userStateListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // Added and changed children both replace whatever state is stored for that key.
            userStates.put(dataSnapshot.getKey(), JsonUtils.fromSnapshot(dataSnapshot, UserState.class));
            notifyUserStateChanged(dataSnapshot.getKey());
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            userStates.put(dataSnapshot.getKey(), JsonUtils.fromSnapshot(dataSnapshot, UserState.class));
            notifyUserStateChanged(dataSnapshot.getKey());
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            userStates.remove(dataSnapshot.getKey());
            notifyUserStateChanged(dataSnapshot.getKey());
        }

        // States are kept by user key, not by order, so a move changes nothing.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            logger.error("Failed to load data snapshot for user states.", databaseError.toException());
        }
    };

    /**
     * Filled only by userStateListener and read by getOtherUserStates while binding read status.
     */
    private final Map<String, UserState> userStates = new HashMap<>();

    private final DatabasePaths paths;

    /**
     * Kept so release can remove userStateListener from the same reference it was added to.
     */
    private final DatabaseReference userStatesReference;

    /**
     * The adapter constructor
     *
     * @param currentUser        The current logged in user.
     * @param paths              The database paths the chat is read from.
     */
    public ChatMessageAdapter(
        AppSettings appSettings,
        BareStorageManager bareStorage,
        User currentUser,
        DatabasePaths paths,
        String chatKey,
        StringEncryptor stringEncryptor,
        ViewTextInjector mediaClickHandler
    ) {
        this.currentUser = currentUser;
        this.paths = paths;
        this.mediaClickHandler = mediaClickHandler;

        // The message list is created here and closed in release.
        chatMessages = new ChatMessageList(bareStorage, paths, chatKey, stringEncryptor);

        chatMessages.addReadyListener(trailingRowCallback);
        chatMessages.addItemListener(messageListener);

        chatUsers = new UserListSelection(appSettings, currentUser, paths);

        chatUsers.addReadyListener(userListChangedCallback);
        chatUsers.addItemListener(userEventListener);

        // Typing state is read from the chat's last-seen-typing location and exposed through
        // getTypingState.
        typingState = new TypingStatusList(currentUser, paths, paths.chatLastSeenTyping(chatKey).ref());
        typingState.addItemListener(typingEventListener);

        userStatesReference = paths.chatUserStates(chatKey).ref();
        userStatesReference.addChildEventListener(userStateListener);
    }

    /**
     * Collects every state except the current user's, so read status reflects only other members;
     * the order follows the HashMap and is not fixed.
     */
    private List getOtherUserStates() {
        List userStatesList = new ArrayList();

        for (Map.Entry<String, UserState> entry : userStates.entrySet()) {
            if (TextUtils.equals(entry.getKey(), currentUser.getUserKey())) {
                continue;
            }

            userStatesList.add(entry.getValue());
        }

        return userStatesList;
    }


    /**
     * If the difference between the created at times are too far apart, we
     * need to show a header indicating that.
     *
     * @param chatItem1 The first chat item.
     * @param chatItem2 The second chat item.
     * @return True if header is needed.
     */
    private boolean needsTimeHeader(ChatMessageItem chatItem1, ChatMessageItem chatItem2) {
        // The last message has no following item, so it always gets a header.
        if (chatItem2 == null) {
            return true;
        }

        try {
            Date date1 = DateTimeUtils.parseIso8601(chatItem1.getMessage().getCreatedAt());
            Date date2 = DateTimeUtils.parseIso8601(chatItem2.getMessage().getCreatedAt());

            // Example: messages at 10:00:00 and 10:02:59 differ by 179000 ms, under 180000, so no
            // header; 10:00:00 and 10:03:01 differ by 181000 ms and get one. The absolute value
            // makes the order of the two items irrelevant.
            return Math.abs(date1.getTime() - date2.getTime()) > (1000 * 60 * 3); // 3 mins
        }
        catch (ParseException e) {
            // An unparsable timestamp falls back to showing the header.
            return true;
        }
    }

    /**
     * Updates the view item.
     */
    private void refreshTrailingItem() {
        // While the user list is ready, the last position is the progress row.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Invoked when the user state has changed.
     *
     * @param userKey The key of the user whose state changed.
     */
    private void notifyUserStateChanged(String userKey) {
        // Disregard the current user's state change.
        if (!TextUtils.equals(userKey, currentUser.getUserKey())) {
            // Every row gets the userStateChanged payload, so message holders redraw only their
            // read status, while the members and progress rows rebind as they do on any call.
            notifyItemRangeChanged(0, getItemCount(), "userStateChanged");
        }
    }

    @Override
    public int getItemCount() {
        // Until the user list is ready nothing is shown, not even the members and progress rows;
        // userListChangedCallback then refreshes everything.
        if (!chatUsers.isReady()) {
            return 0;
        }

        // Two extra rows, the members row at 0 and the progress row at the end. Example: 10
        // messages give 12 rows, messages at positions 1 to 10 and progress at 11.
        return chatMessages.getCount() + 2;
    }

    @Override
    public long getItemId(int index) {
        if (index == 0) {
            // The fixed rows take the extreme long values, which no int hash of a message key can
            // reach, so their ids never match a message id.
            return Long.MIN_VALUE;
        }

        if (index == getItemCount() - 1) {
            return Long.MAX_VALUE;
        }

        // Message ids come from the key's hash, so a row keeps its id when messages are inserted
        // before it; two keys with equal hashes would share an id.
        return chatMessages.getKeyAt(index - 1).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MEMBERS;
        }

        if (position == (getItemCount() - 1)) {
            return TYPE_PROGRESS;
        }

        // Message rows sit one past their list index because of the members row.
        ChatMessageItem messageItem = (ChatMessageItem) chatMessages.getValueAt(position - 1);
        // A message is the user's own when its creator key equals the current user's key, which
        // picks the own or fellow layout below.
        boolean isLocallyCreated = TextUtils.equals(currentUser.getUserKey(), messageItem.getCreatedBy());

        if (messageItem.getMessage() instanceof TextMessage) {
            return isLocallyCreated ? TYPE_USER_MESSAGE : TYPE_FELLOW_MESSAGE;
        }

        if (messageItem.getMessage() instanceof PhotoMessage) {
            return isLocallyCreated ? TYPE_USER_PHOTO : TYPE_FELLOW_PHOTO;
        }

        // Any other message kind is shown with a header holder.
        return isLocallyCreated ? TYPE_USER_HEADER : TYPE_FELLOW_HEADER;
    }

    @Override
    public void onViewClick(View v, int position) {
        // The click position is an adapter position, so it is shifted back by one to the list
        // index.
        ChatMessageItem chatMessageItem = (ChatMessageItem) chatMessages.getValueAt(position - 1);

        if (chatMessageItem != null) {
            mediaClickHandler.onPhotoClicked(v, chatMessageItem.getMessageKey());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds through the payload overload below, so this overload is not called by
        // it; the exception makes any direct call fail at once.
        throw new IllegalStateException("Using payloads.");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MEMBERS:
                return ChatMembersViewHolder.create(parent.getContext(), parent);
            case TYPE_PROGRESS:
                return ProgressViewHolder.create(parent.getContext(), parent);
            case TYPE_USER_PHOTO:
                return PhotoViewHolder.create(parent.getContext(), parent, R.layout.item_chat_photo, this);
            case TYPE_FELLOW_PHOTO:
                return PhotoViewHolder.create(parent.getContext(), parent, R.layout.item_fellow_chat_photo, this);
            case TYPE_USER_HEADER:
                return HeaderViewHolder.create(parent.getContext(), parent, R.layout.item_chat_message);
            case TYPE_FELLOW_HEADER:
                return HeaderViewHolder.create(parent.getContext(), parent, R.layout.item_fellow_chat_message);
            case TYPE_USER_MESSAGE:
                return TextViewHolder.create(parent.getContext(), parent, R.layout.item_chat_message);
            case TYPE_FELLOW_MESSAGE:
                return TextViewHolder.create(parent.getContext(), parent, R.layout.item_fellow_chat_message);
        }

        // Only reached for a view type that getItemViewType never returns.
        throw new IllegalArgumentException("Invalid view type.");
    }


    /**
     * Releases the adapter resources.
     */
    public void release() {
        // Listeners are removed before each source is closed; the database reference has no close,
        // so only its listener is removed.
        chatMessages.removeReadyListener(trailingRowCallback);
        chatMessages.removeItemListener(messageListener);
        chatMessages.close();

        chatUsers.removeReadyListener(userListChangedCallback);
        chatUsers.removeItemListener(userEventListener);
        chatUsers.close();

        typingState.removeItemListener(typingEventListener);
        typingState.close();

        userStatesReference.removeEventListener(userStateListener);
    }

    public TypingStatusList getTypingState() {
        return typingState;
    }

    public ChatMessageList getChatMessages() {
        return chatMessages;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // We only process normal messages below.
        if (holder instanceof BaseMessageViewHolder) {
            BaseMessageViewHolder messageViewHolder = (BaseMessageViewHolder) holder;

            // The key is read at position minus one and the item is then fetched by that key.
            String key = chatMessages.getKeyAt(position - 1);
            ChatMessageItem chatItem = (ChatMessageItem) chatMessages.getValueByKey(key);
            // The next item is the message after this one in list order. Example: with 5 messages,
            // position 5 shows index 4, and 5 < 5 fails, so the last message has no next item.
            ChatMessageItem nextItem = position < chatMessages.getCount()
                ? (ChatMessageItem) chatMessages.getValueAt(position)
                : null;

            // Computed on every bind, even for partial payloads, because both the time and the
            // avatar decisions use it.
            boolean needsTimeHeader = needsTimeHeader(chatItem, nextItem);

            // Check to see if we need to show the user's avatar.
            boolean showUserAvatar = nextItem == null || !TextUtils.equals(chatItem.getCreatedBy(),
                nextItem.getCreatedBy());

            // Update the time only when requested.
            if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                // Time is redrawn on a full bind or when the item itself changed.
                messageViewHolder.bindTime(needsTimeHeader, chatItem.getCreatedDate());
            }

            if (payloads.isEmpty()) {
                // The avatar is drawn only on a full bind, and shown when a time header starts a
                // new group or the next message has a different author.
                messageViewHolder.bindAvatar(paths,
                    (ActiveTimesheetWatcher) chatUsers.getValueByKey(chatItem.getCreatedBy()),
                    needsTimeHeader || showUserAvatar
                );
            }

            if (payloads.isEmpty()
                || payloads.contains("userStateChanged")
                || payloads.contains("itemChanged")) {
                // Read status combines the item's ready flag with the other members' states, and
                // is redrawn on userStateChanged as well as on item changes.
                messageViewHolder.bindReadStatus(key, chatItem.isReady(), getOtherUserStates());
            }

            if (holder instanceof TextViewHolder) {
                // The text is taken already decrypted from the item and redrawn only with the
                // item.
                if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                    ((TextViewHolder) holder).setText(chatItem.getDecryptedText());
                }
            }

            if (holder instanceof PhotoViewHolder) {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

                if (payloads.isEmpty()
                    || payloads.contains("PAYLOAD_FILE_DISK_CONTENT_CHANGED")
                    || payloads.contains("PAYLOAD_FILE_GENERATION_CHANGED")
                ) {
                    // The photo is rebound with the item's encryptor when its file content on disk
                    // or its generation changes.
                    photoViewHolder.bindPhoto(chatItem.getFileDownload(), chatItem.getEncryptor());
                }

                if (payloads.isEmpty() || payloads.contains("PAYLOAD_FILE_PROGRESS_CHANGED")) {
                    // Progress has its own payload; the second argument is true for such partial
                    // updates and false on a full bind.
                    photoViewHolder.updateProgress(chatItem.getFileDownload(), !payloads.isEmpty());
                }
            }
        }

        // The progress row shows loading from the list's connection state and whether more pages
        // remain, whatever the payload.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).setLoading(
                chatMessages.isConnected(),
                chatMessages.hasMorePages()
            );
        }

        // The members row is rebound from the user list and typing state on every call, whatever
        // the payload.
        if (holder instanceof ChatMembersViewHolder) {
            ((ChatMembersViewHolder) holder).bind(chatUsers, typingState);
        }
    }
}
