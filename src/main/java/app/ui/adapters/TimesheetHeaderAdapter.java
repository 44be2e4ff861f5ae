/*
 * Shows a timesheet list below one OfferViewHolder header. A main-thread Handler runs a ticker
 * every second that sends secondsChanged to header 0. List changes and permission updates also
 * reach the header as named payloads, and each payload refreshes only the matching parts. The
 * ticker starts in the constructor and stops only in detachData.
 */
package app.ui.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import app.account.AccountViewData;
import app.timesheet.periods.ListItem;
import app.timesheet.periods.TimesheetList;
import app.ui.injection.ProjectPanelInjector;
import app.chat.viewholder.OfferViewHolder;

public class TimesheetHeaderAdapter extends TimesheetListAdapter {

    private final ProjectPanelInjector viewModel;
    private final Handler handler;
    /**
     * Reposts itself after each run, so once started it fires every 1000 ms until detachData
     * removes it.
     */
    private final Runnable ticker = new Runnable() {
        public void run() {
            notifyItemChanged(0, "secondsChanged");
            handler.postDelayed(ticker, 1000);
        }
    };
    private AccountViewData permissions;

    public TimesheetHeaderAdapter(ProjectPanelInjector holder) {
        super(holder);
        this.viewModel = holder;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(ticker, 1000);
    }

    @Override
    protected void bindPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof OfferViewHolder) {
            final OfferViewHolder itemHolder = (OfferViewHolder) holder;
            final TimesheetList dataSource = getDataSource();
            if (payloads.isEmpty()) {
                // Button visibility is set only on a full bind, from whether an active timesheet
                // key exists.
                itemHolder.setButtonsVisible(dataSource.getActiveTimesheetKey() != null);
            }
            if (payloads.isEmpty() || payloads.contains("secondsChanged")) {
                itemHolder.refresh();
            }
            if (payloads.isEmpty() || payloads.contains("permissionsChanged")) {
                itemHolder.setActionVisible(permissions);
            }
            if (payloads.isEmpty() || payloads.contains("userChanged") || payloads.contains("activeTimesheetChanged")) {
                itemHolder.swapButtons(dataSource.hasActiveTimesheet());
            }
            // One payload can trigger several steps: activeTimesheetChanged both swaps the buttons
            // and rebinds the data source.
            if (payloads.isEmpty() || payloads.contains("activeTimesheetChanged") || payloads.contains("durationMinutesChanged")) {
                itemHolder.bind(dataSource);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return OfferViewHolder.create(parent, viewModel);
    }

    @Override
    protected long headerItemId(int position) {
        // With only one header, a single fixed id at Long.MIN_VALUE cannot clash with row ids,
        // which are int hash codes.
        return Long.MIN_VALUE;
    }

    @Override
    protected int headerViewType(int position) {
        return 1;
    }

    @Override
    protected int headerCount() {
        return 1;
    }

    @Override
    public void onInserted(int index, String key, ListItem item) {
        notifyItemChanged(0, "durationMinutesChanged");
    }

    @Override
    public void onChanged(int index, String key, ListItem item, Object payload) {
        // Every row payload is forwarded, including ones bindPayloads does not act on; an
        // unmatched payload changes nothing, while a null payload makes RecyclerView do a full
        // bind.
        notifyItemChanged(0, payload);
    }

    @Override
    public void onMoved(int toIndex, int fromIndex, String key, ListItem item) {
    }

    @Override
    public void onRemoved(int index, String key, ListItem item) {
        notifyItemChanged(0, "durationMinutesChanged");
    }

    public void setPermissions(AccountViewData permissions) {
        // Objects.equals allows null on either side; an equal value sends no refresh.
        if (!Objects.equals(this.permissions, permissions)) {
            this.permissions = permissions;
            notifyItemChanged(0, "permissionsChanged");
        }
    }

    @Override
    public void detachData() {
        super.detachData();
        // Drops pending ticks; otherwise the ticker would keep reposting itself on the main
        // looper.
        handler.removeCallbacks(ticker);
    }
}
