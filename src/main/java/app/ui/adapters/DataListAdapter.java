/*
 * Renders a TeamListState snapshot as member rows followed by progress rows. setData replaces the
 * snapshot as a whole, and DiffUtil turns the difference between the old and new snapshots into
 * item notifications. Rows past the member count bind the loading flags of the state. Clicks come
 * back from each TeamViewHolder through onViewHolderClick and are resolved to the member at the
 * holder's current position.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.ProgressViewHolder;
import app.chat.viewholder.TeamViewHolder;
import app.injection.AppSettings;
import app.team.TeamDiffCallback;
import app.team.TeamListState;
import app.team.TeamMember;
import app.auth.Credentials;

// Displays a list of TeamMember items to a RecyclerView. Clicks are passed
// to the DataItemListener.

// The last item is shown with the ProgressViewHolder

public class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderBinder {

    private final AppSettings imageLoader;
    private final DataItemListener listener;
    private final Credentials provider;

    /**
     * Null until the first setData; while it is null the list is empty.
     */
    private TeamListState data;
    /**
     * Despite its name, type 0 is created as a ProgressViewHolder in onCreateViewHolder.
     */
    private final int typeHeader = 0;
    private final int typeItem = 1;

    public DataListAdapter(AppSettings imageLoader, DataItemListener listener, Credentials provider) {
        this.imageLoader = imageLoader;
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public int getItemCount() {
        if (data != null)
            return data.getItemCount(); // include list item and footer item
        else return 0;
    }

    @Override
    public int getItemViewType(int pos) {
        // Positions below the member count are member rows and the rest are progress rows. For
        // example, with 3 members and an item count of 4, position 3 is the progress row.
        if (pos < data.getMemberCount()) {
            return typeItem;
        } else {
            return typeHeader;
        }
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder viewHolder) {
        // The cast holds because onCreateViewHolder passes this adapter only to TeamViewHolder.
        onItemClicked((TeamViewHolder) viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TeamViewHolder) {
            final TeamMember item = (TeamMember) data.getMembers().get(position);
            ((TeamViewHolder) holder).bind(item, provider);
        }
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).setLoading(data.isInitialLoading(), data.isLoading());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return TeamViewHolder.create(parent, imageLoader, this);
            case 0:
                return ProgressViewHolder.create(parent.getContext(), parent);
            default:
                throw new IllegalArgumentException("Invalid view type.");
        }
    }

    public interface DataItemListener {
        void onItemSelected(TeamViewHolder holder, TeamMember item);
    }

    public void onItemClicked(TeamViewHolder holder) {
        // The position is read when the click happens, because a position captured at bind time
        // can be out of date after diff updates.
        final int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final TeamMember user = (TeamMember) data.getMembers().get(position);
        listener.onItemSelected(holder, user);
    }

    public void setData(TeamListState newData) {

        final TeamListState oldData = this.data;
        // The field is replaced before dispatching, so the notifications reach an adapter that
        // already reports the new counts.
        this.data = newData;

        // compute the diff and dispatch it to this adapter
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new TeamDiffCallback(oldData, newData));
        result.dispatchUpdatesTo(this);
    }


}
