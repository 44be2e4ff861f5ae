package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes each change of a sorted list on to a RecyclerView adapter, shifted by the number of rows
 * the adapter shows before the list (0 unless given). A change's update object is the payload.
 */
public class AdapterUpdateCallback implements ListUpdateCallback<Object> {

    private final RecyclerView.Adapter<?> adapter;
    private final int offset;

    public AdapterUpdateCallback(RecyclerView.Adapter<?> adapter) {
        this(adapter, 0);
    }

    public AdapterUpdateCallback(RecyclerView.Adapter<?> adapter, int offset) {
        this.adapter = adapter;
        this.offset = offset;
    }

    @Override
    public void onInserted(int index, String key, Object value) {
        adapter.notifyItemInserted(offset + index);
    }

    @Override
    public void onRemoved(int index, String key, Object value) {
        adapter.notifyItemRemoved(offset + index);
    }

    @Override
    public void onChanged(int index, String key, Object value, Object update) {
        adapter.notifyItemChanged(offset + index, update);
    }

    @Override
    public void onMoved(int currentPosition, int formerPosition, String key, Object value) {
        adapter.notifyItemMoved(offset + formerPosition, offset + currentPosition);
    }
}
