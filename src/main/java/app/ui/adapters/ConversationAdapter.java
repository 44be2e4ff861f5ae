/*
 * Keeps a note row and one member row per timesheet entry in step with a timesheet list and with
 * avatar transfers reported by storage. Timesheet item events arrive through a callback that
 * shifts positions past the note row. A ready listener performs the one-time first load and tracks
 * the connection state. Finished avatar transfers are handed back to the timesheet list as an
 * avatarChange update. Binding is driven by payloads, so an online, avatar or status change
 * rebinds only that part of a row, and unregister removes the three listeners added in the
 * constructor.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.MemberViewHolder;
import app.chat.viewholder.NoteViewHolder;
import app.database2.DatabasePaths;
import app.listeners.ListUpdateCallback;
import app.listeners.ReadyListener;
import app.timesheet.periods.UserTimesheetController;
import app.timesheet.periods.UserTimesheetList;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;
import files.ResultCallback;

import java.util.List;

/**
 * Shows a note row at position 0 followed by one member row per entry in timesheets, so every timesheets
 * index is one less than its adapter position. No rows appear until timesheets first reports ready.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BareStorageManager storage;
    private final User user;
    private final DatabasePaths paths;
    private final UserTimesheetList timesheets;
    private final UserClickListener listener;

    /**
     * Becomes true once and is never reset; while it is false getItemCount reports 0, which hides
     * every row.
     */
    private boolean loaded;
    /**
     * Last connection state seen from timesheets, starting false; it gates the badge on member
     * rows.
     */
    private boolean online;

    private final ReadyListener dataObserver = new ReadyListener() {
        @Override
        public void onReady() {
            // The first ready event that finds the list ready reveals all rows with one full
            // refresh. Later ready events skip this and only check connectivity.
            if (!loaded && timesheets.isReady()) {
                loaded = true;
                notifyDataSetChanged();
            }
            // Runs on every ready event, even before the first load; while nothing is loaded the
            // item count is 0, so the notified range is empty.
            updateOnline(timesheets.isConnected());
        }
    };

    private final ResultCallback avatarObserver = new ResultCallback() {
        @Override
        public void onResult(ActiveFileStatus status) {
            // Only avatar files that are ready to transfer lead to a refresh; every other file
            // status is ignored.
            if (status.isAvatar() && status.isReadyToTransfer()) {
                String avatarId = status.getAvatarId();
                // avatarChange is the payload that onBindViewHolder answers by reloading just the
                // avatar.
                timesheets.updateValue(avatarId, "avatarChange");
            }
        }
    };

    /**
     * Positions from timesheets are shifted by one for the note row; for example, timesheets index 3 is
     * adapter position 4. Inserts and removals also refresh the note row.
     */
    private final ListUpdateCallback timesheetObserver = new ListUpdateCallback() {

        public void onTimesheetInserted(int pos, String userKey, UserTimesheetController chatRowViewModel) {
            notifyItemInserted(pos + 1);
            // The note row is built from the whole list, so it is rebound after every insert.
            // Example: an insert at timesheets index 0 becomes adapter position 1, and position 0
            // is refreshed with timesheetChanged.
            notifyItemChanged(0, "timesheetChanged");
        }

        public void onTimesheetChanged(int pos, String userKey, UserTimesheetController chatRowViewModel, Object payload) {
            // The payload goes unchanged to the member row; only a timesheetChanged payload also
            // refreshes the note row.
            notifyItemChanged(pos + 1, payload);
            if (payload == "timesheetChanged")
                notifyItemChanged(0, payload);
        }

        public void onTimesheetMoved(int fromPos, int toPos, String userKey, UserTimesheetController chatRowViewModel) {
            notifyItemMoved(toPos + 1, fromPos + 1);
        }

        public void onTimesheetRemoved(int pos, String userKey, UserTimesheetController chatRowViewModel) {
            notifyItemRemoved(pos + 1);
            notifyItemChanged(0, "timesheetChanged");
        }

        // Each generic callback casts the item to UserTimesheetController and routes it to the
        // typed handler above; an item of another type would throw ClassCastException.
        @Override
        public void onInserted(int pos, String key, Object item) {
            onTimesheetInserted(pos, key, (UserTimesheetController) item);
        }

        @Override
        public void onChanged(int pos, String key, Object item, Object payload) {
            onTimesheetChanged(pos, key, (UserTimesheetController) item, payload);
        }

        @Override
        public void onMoved(int fromPos, int toPos, String key, Object item) {
            onTimesheetMoved(fromPos, toPos, key, (UserTimesheetController) item);
        }
        @Override
        public void onRemoved(int pos, String key, Object item) {
            onTimesheetRemoved(pos, key, (UserTimesheetController) item);
        }
    };

    public ConversationAdapter(BareStorageManager storage, User user, DatabasePaths paths, UserTimesheetList timesheets, UserClickListener listener) {
        this.storage = storage;
        this.user = user;
        this.paths = paths;
        this.timesheets = timesheets;
        // Listeners are attached here, so the adapter receives events from the moment it is built,
        // whether or not it is attached to a RecyclerView yet.
        timesheets.addReadyListener(dataObserver);
        timesheets.addItemListener(timesheetObserver);
        this.listener = listener;
        storage.addListener(avatarObserver);
    }

    private void updateOnline(boolean newOnline) {
        // Notifies only on a real change, and then rebinds every row including the note row with
        // onlineStatusChange. For example, 4 members give a range starting at 0 with 5 rows.
        if (online != newOnline) {
            online = newOnline;
            notifyItemRangeChanged(0, getItemCount(), "onlineStatusChange");
        }
    }

    @Override
    public int getItemCount() {
        if (loaded)
            return timesheets.getCount() + 1;
        else return 0;
    }

    @Override
    public long getItemId(int pos) {
        // The note row gets Long.MIN_VALUE, and member rows use the hash of their key in
        // timesheets.
        if (pos == 0)
            return Long.MIN_VALUE;
        else return timesheets.getKeyAt(pos - 1).hashCode();
    }

    @Override
    public int getItemViewType(int pos) {

        // Type 1 is the note row and type 2 is a member row, matching the cases in
        // onCreateViewHolder.
        if (pos == 0)
            return 1;
        else return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls the payload overload, which is overridden without delegating here.
        throw new IllegalStateException("Using payloads.");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return NoteViewHolder.create(parent);
            case 2:
                return MemberViewHolder.create(parent.getContext(), parent, listener);
            default:
                throw new IllegalArgumentException("Invalid view type.");
        }
    }

    public void unregister() {
        timesheets.removeReadyListener(dataObserver);
        timesheets.removeItemListener(timesheetObserver);
        storage.removeListener(avatarObserver);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        // The note is rebound for every payload, including ones it does not use such as
        // onlineStatusChange.
        if (holder instanceof NoteViewHolder) {
            ((NoteViewHolder) holder).bindNote(timesheets);
        }

        if (holder instanceof MemberViewHolder) {
            // position - 1 maps the adapter position back to the timesheets index.
            final UserTimesheetController chat = (UserTimesheetController)timesheets.getValueAt(position - 1);

            // The local flag compares the current user's key with the key of the row;
            // TextUtils.equals treats two nulls as equal.
            if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                final boolean local = TextUtils.equals(user.getUserKey(), chat.getUserKey());
                ((MemberViewHolder)holder).bind(chat.getUserStore(), local);
            }

            if (payloads.isEmpty() || payloads.contains("itemChanged") || payloads.contains("onlineStatusChange")) {

                // The badge is shown only while online and the user has an active entry.

                boolean badgeActive = chat.getTimesheets() != null && chat.getTimesheets().getActiveEntry() != null;
                ((MemberViewHolder)holder).setBadgeVisible(online && badgeActive);
            }

            if (payloads.isEmpty() || payloads.contains("avatarChange")) {
                ((MemberViewHolder)holder).loadAvatar(paths, chat.getUserStore());
            }

            // Status rebinding responds to timesheetChanged, the payload the timesheet observer
            // sends on inserts and removals.
            if (payloads.isEmpty() || payloads.contains("timesheetChanged")) {
                ((MemberViewHolder)holder).bindStatus(chat.getTimesheets());
            }
        }
    }

    public interface UserClickListener {
        void onUserSelected(UserListItem user);
    }

}
