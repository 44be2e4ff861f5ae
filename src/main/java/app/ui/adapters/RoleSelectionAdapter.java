package app.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.RoleViewHolder;
import com.allator.probuild.app.data.global.Role;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.global.RoleMap;

import java.util.HashSet;
import java.util.Set;

/**
 * A list of roles.
 *
 */

public class RoleSelectionAdapter extends RecyclerView.Adapter  implements RoleViewHolder.RoleToggleListener {

    private final RoleMap roles;

    private final ListUpdateCallback dataObserver = new AdapterUpdateCallback(RoleSelectionAdapter.this);

    /**
     * Registered here. stopObserving must be called to detach it from roles.
     */
    public RoleSelectionAdapter(RoleMap roles) {
        this.roles = roles;
        this.roles.addItemListener(dataObserver);
    }

    /**
     * The field initializer runs before the constructor body, so this set exists before any
     * binding.
     */
    private Set selectedRoleNames = new HashSet();

    /**
     * Invoked when the role is toggled.
     *
     * @param roleKey The role key.
     * @param selected Whether the role is selected
     */
    @Override
    public void onRoleToggled(String roleKey, boolean selected) {
        // No redraw is needed here, because the toggled holder already shows the new state. Adding
        // an existing key changes nothing.
        if (selected) {
            selectedRoleNames.add(roleKey);
        }
        else {
            selectedRoleNames.remove(roleKey);
        }
    }

    /**
     * How many items are in the adapter.
     */
    @Override
    public int getItemCount() {
        return roles.getCount();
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
        bindRole((RoleViewHolder) holder, position);
    }

    /**
     * Stops observing the adapter.
     */
    public void stopObserving() {
        roles.removeItemListener(dataObserver);
    }

    /**
     * Returns the set itself, so callers see and share later toggles.
     */
    public Set getSelectedRoleNames() {
        return selectedRoleNames;
    }

    public void bindRole(RoleViewHolder holder, int position) {
        String roleKey = roles.getKeyAt(position);
        Role item = roles.getValueAt(position);

        boolean selected = selectedRoleNames.contains(roleKey);

        holder.bind(roleKey, item, selected);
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
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RoleViewHolder.create(parent, this);
    }

    public void setSelectedRoleNames(Set selectedRoleNames) {
        // The given set is kept as it is, so later toggles change the caller's set too.
        this.selectedRoleNames = selectedRoleNames;
        this.notifyDataSetChanged();
    }

}
