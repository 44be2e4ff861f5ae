/*
 * Shows one date separator row per entry of a DateRangeList. Each row is bound with the entry's
 * key and date, and the holders created here pass date selections on to the listener.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.DateSeparatorViewHolder;
import app.timesheet.periods.DateRangeList;

import java.util.Date;
import java.util.List;

public class DatedItemAdapter extends RecyclerView.Adapter<DateSeparatorViewHolder> {

    private final DateRangeList items;
    private final DateSelectListener listener;

    public DatedItemAdapter(DateRangeList items, DateSelectListener listener) {
        super();
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.getCount();
    }

    @Override
    public long getItemId(int pos) {
        // Ids come from the hash of the entry's key, so an id follows its key rather than its
        // position.
        return items.getKeyAt(pos).hashCode();
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DateSeparatorViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    /**
     * Left empty: RecyclerView calls the payload overload, which is overridden without calling
     * this one.
     */
    public void bindItem(DateSeparatorViewHolder holder, int pos) {
    }

    /**
     * Payloads are ignored, and every call rebinds the whole row from the key and date at pos.
     */
    public void bindPayloads(DateSeparatorViewHolder holder, int pos, List payloads) {

        ((DateSeparatorViewHolder) holder)
                .bind(items.getKeyAt(pos), (Date) items.getValueAt(pos));
    }

    @NonNull
    @Override
    public DateSeparatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return DateSeparatorViewHolder.create(parent, listener);
    }

    public interface DateSelectListener {
        void onDateSelected(String key, Date date);
    }

    @Override
    public void onBindViewHolder(@NonNull DateSeparatorViewHolder holder, int position, @NonNull List payloads) {
        bindPayloads(holder, position, payloads);
    }
}
