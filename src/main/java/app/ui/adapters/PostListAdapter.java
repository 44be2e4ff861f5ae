package app.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.ProjectViewHolder2;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.users.UserListItem;
import app.projects.list.ProjectItem;
import app.projects.list.ProjectListController;
import app.ui.injection.ProjectLocationListener;

import java.util.List;
import java.util.Set;

/**
 * A list of posts.
 *
 */

public class PostListAdapter extends RecyclerView.Adapter  implements ItemClickListener {

    private final ProjectListController postsModel;

    private final ProjectLocationListener postActions;

    /**
     * Registered in the constructor. stopObserving must be called to detach it from postsModel.
     */
    private final ListUpdateCallback dataObserver = new AdapterUpdateCallback(PostListAdapter.this, 0);

    /**
     * The current client whose last-read posts are being observed.
     */
    private UserListItem clientModel;

    /**
     * A reference to the last posts that were read to trigger a redraw of the list.
     */
    private Set lastPostIds;

    public PostListAdapter(ProjectListController postsModel,
                           ProjectLocationListener postActions) {
        this.postsModel = postsModel;
        this.postsModel.addItemListener(dataObserver);

        this.postActions = postActions;
    }

    /**
     * Called when an item is clicked
     * @param position The view position.
     */
    @Override
    public void onItemClick(int position) {
        // Ignores positions outside the model, such as a negative one from a view that is no
        // longer bound.
        if (position < 0 || position >= postsModel.getCount()) {
            return;
        }

        String postKey = postsModel.getKeyAt(position);
        ProjectItem postItem = (ProjectItem) postsModel.getValueAt(position);

        postActions.onProjectSelected(postKey, postItem.getProject(), postItem.getLatLng());
    }

    /**
     * How many items are in the adapter.
     */
    @Override
    public int getItemCount() {
        return postsModel.getCount();
    }


    /**
     * Gets the id of the item based off the position in the adapter.
     */
    @Override
    public long getItemId(int position) {
        // Ids come from the key's hashCode, so two different keys can share an id.
        return postsModel.getKeyAt(position).hashCode();
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     *
     * @param holder   The ViewHolder which should be updated to represent the
     *                 contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ProjectViewHolder2.create(parent, this);
    }

    /**
     * Stops observing the adapter.
     */
    public void stopObserving() {
        postsModel.removeItemListener(dataObserver);
    }

    /**
     * Binds the client model.
     */
    public void bindClient(UserListItem clientModel) {
        this.clientModel = clientModel;

        // Check if now the posts have changed since we last read them.
        Set posts1 = lastPostIds;
        Set posts2 = clientModel.getRoles();

        // The first call always redraws, because there is no earlier set yet. A null set from
        // getRoles also redraws on every call.
        if (posts1 == null || !posts1.equals(posts2))  {
            this.lastPostIds = posts2;

            // Rows redraw with the "lastPostsChanged" payload, which rebinds only the unread state
            // and details.
            notifyItemRangeChanged(0, postsModel.getCount(), "lastPostsChanged");
        }

        // This runs on every call, even when nothing was redrawn.
        postsModel.setAllEnabled(clientModel.isTeamAdmin());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof ProjectViewHolder2) {
            ProjectViewHolder2 projectHolder = (ProjectViewHolder2) holder;

            ProjectItem postItem = (ProjectItem) postsModel.getValueAt(position);

            // An empty payload list means a full bind. Each named payload refreshes only the parts
            // listed with it.
            if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                projectHolder.bindProject(postItem, true);
            }

            if (payloads.isEmpty()
                || payloads.contains("itemChanged")
                || payloads.contains("clockedInUsersChanged")) {
                projectHolder.bindUsers(postItem, true);
            }

            if (payloads.isEmpty()
                || payloads.contains("itemChanged")
                || payloads.contains("lastPostsChanged")
                || payloads.contains("clientChanged")) {
                projectHolder.bindAssignee(postItem, clientModel, true);
            }

            if (payloads.isEmpty()
                || payloads.contains("itemChanged")
                || payloads.contains("lastPostsChanged")
                ) {
                projectHolder.bindOwner(postItem);
            }
        }

    }
}
