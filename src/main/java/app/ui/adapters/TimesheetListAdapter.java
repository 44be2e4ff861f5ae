/*
 * Base RecyclerView adapter that lays out a TimesheetList below a number of header rows that each
 * subclass defines. It listens for item changes on the list, shifts each index by headerCount,
 * notifies RecyclerView, and then passes the same event to the subclass hooks. A ready listener
 * tracks loading and connection state. Rows are day rows, active timesheet rows, or a single
 * placeholder when the list is empty, and nothing appears until the source reports ready. All
 * binding goes through the payload overload of onBindViewHolder.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ListUpdateCallback;
import app.listeners.ReadyListener;
import app.timesheet.periods.ActiveTimesheet;
import app.timesheet.periods.ListItem;
import app.timesheet.periods.TimesheetDay;
import app.timesheet.periods.TimesheetList;
import app.ui.injection.ProjectInjector;
import app.chat.viewholder.DateRowViewHolder;
import app.chat.viewholder.MemberViewHolder2;
import app.chat.viewholder.PlaceholderViewHolder;

public abstract class TimesheetListAdapter extends RecyclerView.Adapter implements ItemClickListener, ListUpdateCallback<ListItem> {

    private final ProjectInjector clickListener;
    /**
     * Null until setDataSource runs; while it is null, loaded stays false, so getItemCount returns
     * 0.
     */
    private TimesheetList dataSource;
    /**
     * True when the source was empty when attached or its last item was removed; one placeholder
     * row then replaces the items.
     */
    private boolean showPlaceholder;
    /**
     * False until the source reports ready; until then no rows, not even headers, are shown.
     */
    private boolean loaded;
    /**
     * Last connection state seen in onReady; it starts false, so a source that is already
     * connected reports online on its first ready callback.
     */
    private boolean online;

    TimesheetListAdapter(ProjectInjector clickListener) {
        this.clickListener = clickListener;
    }

    public TimesheetList getDataSource() {
        return dataSource;
    }

    protected void onOnlineStatusChanged(boolean online) {
    }

    public void setDataSource(TimesheetList source) {
        if (dataSource != null) {
            // The old source's listeners are removed first, so it stops driving this adapter.
            dataSource.removeItemListener(dataListener);
            dataSource.removeReadyListener(dataObserver);
        }
        // A null source leaves loaded false, so the list shows nothing.
        loaded = false;
        dataSource = source;
        if (dataSource != null) {
            loaded = dataSource.isReady();
            showPlaceholder = dataSource.getCount() == 0;
            dataSource.addItemListener(dataListener);
            dataSource.addReadyListener(dataObserver);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(int i) {
        // Header taps are ignored, and so is the placeholder row, which exists only while the
        // count is 0. Example: with 2 headers, a tap at position 3 selects item 1.
        if (i >= headerCount() && dataSource.getCount() > 0) {
            final ListItem item = (ListItem) dataSource.getValueAt(i - headerCount());
            clickListener.onItemSelected(item);
        }
    }

    @Override
    public final int getItemCount() {
        // Example: with 2 headers and 5 items the count is 7; in placeholder mode it is 3.
        if (!loaded) {
            return 0;
        }
        if (showPlaceholder) {
            return headerCount() + 1;
        }
        return headerCount() + dataSource.getCount();
    }

    @Override
    public final long getItemId(int i) {
        if (i < headerCount()) {
            return headerItemId(i);
        }
        if (showPlaceholder) {
            // The placeholder row always has id Long.MAX_VALUE.
            return Long.MAX_VALUE;
        }
        // Row ids are the key's String hash code widened to long, so they stay within the int
        // range.
        return ((ListItem) dataSource.getValueAt(i - headerCount())).getKey().hashCode();
    }

    @Override
    public final int getItemViewType(int i) {
        if (i < headerCount()) {
            return headerViewType(i);
        }
        if (showPlaceholder) {
            // View types 20000 to 20002 belong to the base rows, so subclass headers must use
            // other values, which onCreateViewHolder routes to createItemHolder.
            return 20000;
        }
        if (dataSource.getValueAt(i - headerCount()) instanceof TimesheetDay) {
            return 20001;
        }
        return 20002;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // RecyclerView calls the three-argument overload, which is overridden below, so it never
        // reaches this one.
        throw new IllegalArgumentException("Not used. Using payloads method.");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 20001:
                return DateRowViewHolder.create(viewGroup);
            case 20002:
                return MemberViewHolder2.create(viewGroup, this);
            case 20000:
                return PlaceholderViewHolder.create(viewGroup);
            default:
                return createItemHolder(viewGroup, i);
        }
    }

    /**
     * Unlike setDataSource, it keeps the source reference and the loaded flag, so the item count
     * does not change.
     */
    public void detachData() {
        if (dataSource != null) {
            dataSource.removeItemListener(dataListener);
            dataSource.removeReadyListener(dataObserver);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (position < headerCount()) {
            bindPayloads(holder, position, payloads);
        } else {
            final int index = position - headerCount();
            if (holder instanceof DateRowViewHolder) {
                final DateRowViewHolder itemHolder = (DateRowViewHolder) holder;
                final TimesheetDay item = (TimesheetDay) dataSource.getValueAt(index);
                // A full bind also passes whether this is the first row; a later
                // durationMinutesChanged only updates the minutes for the day's key.
                if (payloads.isEmpty()) {
                    itemHolder.bind(item, index == 0);
                }
                if (payloads.isEmpty() || payloads.contains("durationMinutesChanged")) {
                    itemHolder.bindDuration(dataSource.getMinutesForKey(item.getKey()));
                }
            } else if (holder instanceof MemberViewHolder2) {
                final MemberViewHolder2 itemHolder = (MemberViewHolder2) holder;
                final ActiveTimesheet item = (ActiveTimesheet) dataSource.getValueAt(index);
                if (payloads.isEmpty() || payloads.contains("activeTimesheetChanged") || payloads.contains("itemChanged")) {
                    itemHolder.bindStatus(item);
                }
                if (payloads.isEmpty() || payloads.contains("durationMinutesChanged") || payloads.contains("itemChanged")) {
                    itemHolder.bindRole(item);
                }
                if (payloads.isEmpty() || payloads.contains("projectChanged")) {
                    itemHolder.bindName(item);
                }
            }
        }
    }

    protected abstract void bindPayloads(RecyclerView.ViewHolder holder, int position, List payloads);

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void onInserted(int index, String key, ListItem item);

    public abstract void onChanged(int index, String key, ListItem item, Object payload);

    public abstract void onMoved(int toIndex, int fromIndex, String key, ListItem item);

    public abstract void onRemoved(int index, String key, ListItem item);

    protected abstract long headerItemId(int position);

    protected abstract int headerViewType(int position);

    protected abstract int headerCount();

    private final ListUpdateCallback<ListItem> dataListener = new ListUpdateCallback<ListItem>() {
        @Override
        public void onInserted(int index, String key, ListItem item) {
            // Leaving placeholder mode: while the flag is still true, getItemCount is headerCount
            // + 1, so exactly one row is removed before the flag is cleared and the new row is
            // inserted.
            if (showPlaceholder) {
                notifyItemRangeRemoved(headerCount(), getItemCount() - headerCount());
                showPlaceholder = false;
            }
            notifyItemInserted(headerCount() + index);
            // The subclass hook runs after RecyclerView has been notified, so header refreshes
            // already see the new row.
            TimesheetListAdapter.this.onInserted(index, key, item);
        }

        @Override
        public void onChanged(int index, String key, ListItem item, Object payload) {
            notifyItemChanged(headerCount() + index, payload);
            TimesheetListAdapter.this.onChanged(index, key, item, payload);
        }

        @Override
        public void onMoved(int toIndex, int fromIndex, String key, ListItem item) {
            // Both positions are shifted by headerCount, because the source indexes its items
            // without the headers.
            notifyItemMoved(headerCount() + fromIndex, headerCount() + toIndex);
            TimesheetListAdapter.this.onMoved(toIndex, fromIndex, key, item);
        }

        @Override
        public void onRemoved(int index, String key, ListItem item) {
            // When the last item goes, the placeholder flag turns on and the placeholder row is
            // inserted in place of the removed item.
            if (dataSource.getCount() == 0) {
                showPlaceholder = true;
            }
            notifyItemRemoved(headerCount() + index);
            if (showPlaceholder) {
                notifyItemInserted(headerCount());
            }
            // The subclass hook runs after the removal and any placeholder insert have been
            // announced.
            TimesheetListAdapter.this.onRemoved(index, key, item);
        }
    };

    private final ReadyListener dataObserver = new ReadyListener() {
        @Override
        public void onReady() {
            // Only the first ready state sets loaded and triggers a full refresh; later callbacks
            // only check connectivity.
            if (!loaded && dataSource.isReady()) {
                loaded = true;
                notifyDataSetChanged();
            }
            // The subclass hook fires only when connectivity actually changes.
            if (online != dataSource.isConnected()) {
                online = dataSource.isConnected();
                onOnlineStatusChanged(online);
            }
        }
    };
}
