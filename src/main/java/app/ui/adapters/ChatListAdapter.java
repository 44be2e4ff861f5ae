/*
 * Shows the chats of a paged chat list as rows followed by one trailing progress row, and rebinds
 * only the parts of a row named by its change payloads. No rows appear until the user selection
 * built in the constructor reports ready, and that event refreshes the whole list. When the chats
 * list reports ready, only the progress row is refreshed. Item changes reach the adapter through
 * an update callback, and a second callback turns on chat sync for chats inserted near the top.
 * unregister detaches the four listeners added in the constructor.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.ChatMessageViewHolder;
import app.chat.viewholder.ProgressViewHolder;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;
import com.allator.probuild.app.model.chats.ChatContent;
import com.allator.probuild.app.model.chats.ChatSession;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListSelection;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener {

    private final SyncManager syncManager;

    private final ReadyListener updateListener;

    private final ReadyListener dataListener;

    /**
     * Rebinds only the trailing progress row, so its loading state can follow the chats list
     * without rebinding any chat row.
     */
    private void refreshLast() {
        notifyItemChanged(getItemCount() - 1);
    }

    private final com.allator.probuild.app.model.chats.ChatListAdapter chats;
    private final UserSessionManager sessionManager;
    private final DatabasePaths paths;

    private final ChatClickListener listener;

    /**
     * Set from outside; the progress row is only asked to show more-pages loading while this is
     * true.
     */
    private boolean userScrolled;

    public ChatListAdapter(AppSettings appSettings, SyncManager syncManager, UserSessionManager sessionManager, com.allator.probuild.app.model.chats.ChatListAdapter chats, User user, DatabasePaths paths, ChatClickListener listener) {

        // The lambdas are kept in fields so that unregister can remove the same instances that
        // were added here.
        updateListener = () -> refreshLast();
        dataListener = () -> notifyDataSetChanged();

        this.syncManager = syncManager;
        this.sessionManager = sessionManager;
        this.chats = chats;
        // chatObserver and messageObserver are field initializers, which run before this
        // constructor body, so they are already non-null here even though they are declared
        // further down.
        chats.addItemListener(chatObserver);
        chats.addItemListener(messageObserver);
        chats.addReadyListener(updateListener);
        this.users = new UserListSelection(appSettings, user, paths);
        users.addReadyListener(dataListener);
        this.paths = paths;

        this.listener = listener;
    }

    @Override
    public void onItemClick(int pos) {
        // Chat rows use the adapter position directly as the chats index, because the progress row
        // comes after them.
        final ChatSession chat = (ChatSession) chats.getValueAt(pos);
        listener.onChatSelected(chat.getChatState());
    }

    @Override
    public int getItemCount() {
        // Example: with 5 chats and a ready user selection there are 6 rows, with positions 0 to 4
        // for chats and 5 for the progress row; before the selection is ready the list is empty.
        if (users.isReady())
            return chats.getCount() + 1;
        else return 0;
    }

    @Override
    public long getItemId(int pos) {
        if (pos == getItemCount() - 1)
            return Long.MAX_VALUE; // the Progress Item always last
        else return chats.getKeyAt(pos - 1).hashCode();
    }

    @Override
    public int getItemViewType(int pos) {
        // Type 0 is the progress row and type 1 is a chat row, matching the cases in
        // onCreateViewHolder.
        if (pos == getItemCount() - 1)
            return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls the payload overload, which is overridden below without delegating
        // here, so RecyclerView does not reach this one.
        throw new IllegalArgumentException("Not used. Using payloads method.");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return ProgressViewHolder.create(parent.getContext(), parent);
            case 1:
                return ChatMessageViewHolder.create(parent, this);
            default:
                throw new IllegalArgumentException("Invalid view type.");
        }
    }

    private final ListUpdateCallback chatObserver = new AdapterUpdateCallback(this);

    public void unregister() {
        chats.removeItemListener(chatObserver);
        chats.removeItemListener(messageObserver);
        chats.removeReadyListener(updateListener);
        users.removeReadyListener(dataListener);
    }

    /**
     * Only inserts are handled here; onInserted casts the item and forwards it to
     * onMessageInserted.
     */
    private final ListUpdateCallback messageObserver = new NoOpListUpdateCallback() {
        public void onMessageInserted(int pos, String chatKey, ChatSession chat) {
            // Only inserts at positions 0 through 19 turn on sync for the current user; chats
            // inserted further down are left as they are.
            if (pos < 20)
                syncManager.setChatSync(sessionManager.getCurrentUser(), chatKey, true);
        }

        @Override
        public void onInserted(int pos, String key, Object item) {
            onMessageInserted(pos, key, (ChatSession) item);
        }
    };

    private final UserListSelection users;

    public boolean getUserScrolled() {
        return userScrolled;
    }

    public void setUserScrolled(boolean flag) {
        userScrolled = flag;
    }

    public interface ChatClickListener {
        void onChatSelected(ChatContent chat);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full bind, so title, message and images are all bound.
        // Otherwise only the parts named by a payload are rebound; for example
        // ["lastMessagesChanged"] calls just bindMessage. The progress row gets the connection
        // state, plus more-pages loading only when the user has scrolled and more pages exist.
        if (holder instanceof ChatMessageViewHolder) {

            final ChatMessageViewHolder messageHolder = (ChatMessageViewHolder) holder;
            final ChatSession chat = (ChatSession) chats.getValueAt(position);

            if (payloads.isEmpty() || payloads.contains("chatChanged") || payloads.contains("itemChanged"))
                messageHolder.bindTitle(chat);

            // if there are changes to the messages:
            if (payloads.isEmpty() || payloads.contains("chatChanged") || payloads.contains("lastMessagesChanged") || payloads.contains("itemChanged"))
                messageHolder.bindMessage(users, chat);

            // avatarChanged rebinds all images, while each of the three keys below rebinds a
            // single image.
            if (payloads.isEmpty() || payloads.contains("avatarChanged"))
                messageHolder.bindImages(paths, users, chat);

            if (payloads.contains("avatarPrimaryChanged"))
                messageHolder.bindFirstImage(paths, users, chat);

            if (payloads.contains("avatarSecondChanged"))
                messageHolder.bindSecondImage(paths, users, chat);

            if (payloads.contains("avatarThirdChanged"))
                messageHolder.bindThirdImage(paths, users, chat);

        } else if (holder instanceof ProgressViewHolder) {

            ((ProgressViewHolder) holder).setLoading(
                    chats.isConnected(),
                    userScrolled && chats.hasMorePages());

        }
    }

}
