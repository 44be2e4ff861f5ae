/*
 * Shows one team member's timesheet list beneath header rows. When that member is not the
 * signed-in user, it listens to the member's public user record in Firebase and to avatar
 * transfers. In that case header 0 is a member card and header 1 is an AmountViewHolder; for the
 * signed-in user only the AmountViewHolder header appears. Row events from the base class become
 * partial refreshes of the AmountViewHolder header. detachData removes the listeners that the
 * constructor registered.
 */
package app.ui.adapters;

import app.injection.AppSettings;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.List;

import app.database2.DatabasePaths;
import app.timesheet.periods.ListItem;
import app.ui.injection.ProjectInjector;
import app.chat.viewholder.AmountViewHolder;
import app.chat.viewholder.MemberViewHolder;
import files.ResultCallback;

public class TeamMemberAdapter extends TimesheetListAdapter {

    private final boolean isOtherUser;
    private final String userKey;
    private final BareStorageManager storage;
    private final AppSettings settings;
    private final User currentUser;
    private final DatabasePaths teamDatabase;
    private DatabaseReference userRef;
    /**
     * Null until the first user snapshot arrives; it is only ever set by userListener.
     */
    private UserListItem user;

    public TeamMemberAdapter(AppSettings settings, BareStorageManager storage, User currentUser, DatabasePaths teamDatabase, String userKey, ProjectInjector holder) {
        super(holder);
        this.settings = settings;
        this.storage = storage;
        this.currentUser = currentUser;
        this.teamDatabase = teamDatabase;
        this.userKey = userKey;
        // TextUtils.equals treats two null keys as equal, so a null key on both sides counts as
        // the signed-in user.
        isOtherUser = !TextUtils.equals(currentUser.getUserKey(), userKey);
        if (isOtherUser) {
            // Listeners are registered only for another user, and detachData repeats this check
            // before removing them.
            userRef = teamDatabase.publicUser(userKey).ref();
            userRef.addValueEventListener(userListener);
            storage.addListener(avatarListener);
        }
    }

    @Override
    protected void bindPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof AmountViewHolder) {
            ((AmountViewHolder) holder).bind(getDataSource());
        }
        // Before the first snapshot the card stays unbound; onDataChange then sends a full
        // refresh.
        if (holder instanceof MemberViewHolder && user != null) {
            MemberViewHolder itemHolder = (MemberViewHolder) holder;
            // An empty payload list means a full bind, which also loads the avatar below; the
            // named payloads only rebind the card's data.
            if (payloads.isEmpty() || payloads.contains("itemChanged") || payloads.contains("userChanged") || payloads.contains("onlineStatusChange")) {
                itemHolder.bind(user, false);
            }
            if (payloads.isEmpty()) {
                itemHolder.loadAvatar(teamDatabase, user);
            }
            // avatarChange reloads the avatar without rebinding the rest of the card.
            if (payloads.contains("avatarChange")) {
                itemHolder.loadAvatar(teamDatabase, user);
            }
        }
    }

    @Override
    protected void onOnlineStatusChanged(boolean online) {
        if (user != null) {
            // user is set only by the listener registered for another user, so for the signed-in
            // user this never sends anything.
            notifyItemChanged(0, "onlineStatusChange");
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from headerViewType for the member card; any other header type gets
        // the AmountViewHolder.
        if (viewType == 1) {
            return MemberViewHolder.create(parent.getContext(), parent, null);
        }
        return AmountViewHolder.create(parent);
    }

    @Override
    public void onInserted(int index, String key, ListItem item) {
        // The AmountViewHolder header sits at 1 when the member card takes position 0, and at 0
        // otherwise; an inserted row changes the summed minutes it shows.
        notifyItemChanged(isOtherUser ? 1 : 0, "durationMinutesChanged");
    }

    @Override
    public void onChanged(int index, String key, ListItem item, Object payload) {
        // Any other payload is forwarded to the AmountViewHolder header. The != compares
        // references, so it only filters a payload that is the same String object, such as a
        // shared literal.
        if (payload != "durationSecondsChanged") {
            notifyItemChanged(isOtherUser ? 1 : 0, payload);
        }
    }

    @Override
    public void onMoved(int toIndex, int fromIndex, String key, ListItem item) {
    }

    @Override
    public void onRemoved(int index, String key, ListItem item) {
        notifyItemChanged(isOtherUser ? 1 : 0, "durationMinutesChanged");
    }

    @Override
    public void detachData() {
        super.detachData();
        if (isOtherUser) {
            userRef.removeEventListener(userListener);
            storage.removeListener(avatarListener);
        }
    }

    @Override
    protected long headerItemId(int position) {
        // Header ids count up from Long.MIN_VALUE, well away from row ids, which are int hash
        // codes. Example: header 1 gets Long.MIN_VALUE + 1.
        return position + Long.MIN_VALUE;
    }

    @Override
    protected int headerViewType(int position) {
        // Example: for another user, position 0 gives 1 (member card) and position 1 gives 2; for
        // the signed-in user the single header gets 2.
        return position == 0 && isOtherUser ? 1 : 2;
    }

    @Override
    protected int headerCount() {
        return isOtherUser ? 2 : 1;
    }

    private final ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            boolean didInitialize = user == null;
            // Each snapshot replaces the item outright; it is built with the current user's team
            // data encryptor.
            user = new UserListItem(settings, currentUser.getTeamDataEncryptor(), userKey, JsonUtils.fromSnapshot(snapshot, UserData.class));
            // The first snapshot sends a full refresh, which also loads the avatar; later
            // snapshots send userChanged, which rebinds the card without reloading the avatar.
            if (didInitialize) {
                notifyItemChanged(0);
            } else {
                notifyItemChanged(0, "userChanged");
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    private final ResultCallback avatarListener = new ResultCallback() {
        @Override
        public void onResult(ActiveFileStatus file) {
            // Only an avatar that is ready to transfer and whose id matches this member refreshes
            // header 0; all other files are ignored.
            if (isOtherUser && file.isAvatar() && file.isReadyToTransfer() && TextUtils.equals(file.getAvatarId(), userKey)) {
                notifyItemChanged(0, "avatarChange");
            }
        }
    };
}
