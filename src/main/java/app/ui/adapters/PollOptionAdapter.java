package app.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.SelectableItemViewHolder;
import com.allator.probuild.app.data.polls.PollOption;
import com.allator.probuild.app.polls.PollOptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of poll options.
 */

public class PollOptionAdapter extends RecyclerView.Adapter implements SelectableItemViewHolder.OnItemChangedListener {

    /**
     * With multiselect, toggles in the holders do not clear other options, and the holders are told of
     * it on every bind.
     */
    private boolean multiselect;

    /**
     * This is null until setPollOptions is called, so the count is 0 and no selection can be made.
     */
    private List pollItems;

    /**
     * Invoked when the poll items need to be regenerated.
     *
     * @param pollOptions The options to build.
     */
    private List buildPollItems(HashMap<String, PollOption> pollOptions) {
        List pollOptionItems = new ArrayList();

        // HashMap order is unspecified, so items are sorted to keep positions stable between
        // rebuilds.
        for (Map.Entry<String, PollOption> entry : pollOptions.entrySet()) {
            pollOptionItems.add(new PollOptionItem(entry.getKey(), entry.getValue()));
        }

        // The sort uses PollOptionItem's natural order, which then decides each option's position.
        Collections.sort(pollOptionItems);

        return pollOptionItems;
    }

    /**
     * How many items are in the adapter.
     */
    @Override
    public int getItemCount() {
        return pollItems != null ? pollItems.size() : 0;
    }

    /**
     * Called when the poll option becomes selected.
     * This should uncheck all others for single selection.
     *
     * @param pollOptionItem The poll option item value.
     */
    @Override
    public void onItemChanged(PollOptionItem pollOptionItem) {
        // Keeps the selection single: every other selected option is cleared, and only those rows
        // are redrawn.
        if (!multiselect) {
            for (int i = 0; i < pollItems.size(); i++) {
                PollOptionItem option = (PollOptionItem) pollItems.get(i);

                if (!option.equals(pollOptionItem) && option.isSelected()) {
                    option.setSelected(false);

                    notifyItemChanged(i);
                }
            }
        }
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
        bindPollOption((SelectableItemViewHolder) holder, position);
    }

    /**
     * @return The selected options.
     */
    public List getSelectedOptions() {
        // Returns option keys, not items. The list is empty when nothing is selected or no options
        // have been set.
        List items = new ArrayList();

        if (pollItems != null) {
            for (PollOptionItem option : (List<PollOptionItem>) pollItems) {
                if (option.isSelected()) {
                    items.add(option.getKey());
                }
            }
        }

        return items;
    }

    public void bindPollOption(SelectableItemViewHolder holder, int position) {
        PollOptionItem item = (PollOptionItem) pollItems.get(position);
        // The multiselect flag is set before bind so the holder applies it to the item it is showing.
        holder.setSelectionVisible(multiselect);
        holder.bind(item);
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
    public SelectableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SelectableItemViewHolder.create(parent, this);
    }

    public void setPollOptions(HashMap options, boolean multiselect) {
        // This replaces all items. The selection state comes from the new options, not from
        // earlier toggles.
        this.pollItems = buildPollItems(options);
        this.multiselect = multiselect;

        notifyDataSetChanged();
    }
}
