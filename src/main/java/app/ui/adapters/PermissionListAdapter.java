package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.R;
import app.chat.viewholder.TwoLineViewHolder;
import com.allator.probuild.app.data.global.Permission;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.global.PermissionMap;
import com.allator.probuild.app.model.global.RoleLabelFormatter;
import com.allator.probuild.app.model.global.RoleMap;
import com.allator.probuild.app.model.global.UserAccess;

/**
 * A list of permissions.
 */

public class PermissionListAdapter extends RecyclerView.Adapter  {

    private final PermissionMap permissionStore;

    private final RoleMap permissionSource;

    private final PermissionSelectListener selectionListener;

    private final RoleLabelFormatter listJoiner;

    /**
     * Registered in the constructor. stopObserving must be called to detach it from
     * permissionStore.
     */
    private final ListUpdateCallback dataObserver = new AdapterUpdateCallback(PermissionListAdapter.this);

    public PermissionListAdapter(Context context,
                                 RoleMap permissionSource,
                                 PermissionMap permissionStore,
                                 PermissionSelectListener selectionListener) {
        this.permissionSource = permissionSource;

        this.permissionStore = permissionStore;
        this.permissionStore.addItemListener(dataObserver);

        this.selectionListener = selectionListener;

        // Role lists are joined using the "all users" string as one of the formatter's labels.
        this.listJoiner = new RoleLabelFormatter(context.getString(R.string.all_users),null);
    }

    /**
     * Invoked when any item is clicked.
     * @param key The record key.
     * @param bundle The model.
     * @param view The view.
     */
    private void onPermissionClicked(String key, Permission bundle, View view) {
        // The view is not used. Only the key and permission captured at bind time are passed on.
        selectionListener.onPermissionSelected(key, bundle);
    }


    /**
     * How many items are in the adapter.
     */
    @Override
    public int getItemCount() {
        // Each row is one entry of permissionStore, so the count follows the store directly.
        return permissionStore.getCount();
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
        bindPermission((TwoLineViewHolder) holder, position);
    }

    /**
     * Stops observing the adapter.
     */
    public void stopObserving() {
        permissionStore.removeItemListener(dataObserver);
    }

    /**
     * Reads the key and value at the same position so the row and its click target stay
     * consistent.
     */
    public void bindPermission(TwoLineViewHolder holder, int position) {
        String permissionKey = permissionStore.getKeyAt(position);
        UserAccess access = permissionStore.getValueAt(position);

        Permission item = access.getPermission();

        String allowedRolesText = null;

        // Until access is loaded, the roles line is null and only the name and description show.
        if (access.isLoaded()) {
            allowedRolesText = listJoiner.formatRoles(permissionSource, access.getAllowedKeys(), ", ");
        }

        holder.bindText(item.getName(), item.getDescription(), allowedRolesText);
        holder.bindIcon(R.drawable.ic_check_24dp, R.color.colorAccentDark);

        // The listener captures the key and item from this bind. After data changes, the row must
        // be rebound to update it.
        holder.itemView.setOnClickListener(v -> onPermissionClicked(permissionKey, item, v));
    }


    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public TwoLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TwoLineViewHolder.create(parent);
    }

    public interface PermissionSelectListener {
        void onPermissionSelected(String permissionKey, Permission permission);
    }
}
