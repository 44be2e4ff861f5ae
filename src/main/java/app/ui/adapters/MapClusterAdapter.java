/*
 * Lists map cluster items in their natural order by sorting the supplied list once, when the
 * adapter is constructed. A click on a row is passed on to the given listener by its position.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.ClusterItemViewHolder;
import com.allator.probuild.app.model.map.ClusterItemValue;

import java.util.Collections;
import java.util.List;

public class MapClusterAdapter extends RecyclerView.Adapter<ClusterItemViewHolder> implements ItemClickListener {

    private final List clusters;
    private final ItemClickListener listener;

    public MapClusterAdapter(List clusters, ItemClickListener listener) {
        super();
        this.clusters = clusters;
        this.listener = listener;
        // Collections.sort reorders the caller's own list in place, so click positions refer to
        // this sorted order. The elements must be mutually Comparable, otherwise sort throws
        // ClassCastException.
        Collections.sort(clusters);
    }

    @Override
    public void onItemClick(int pos) {
        // With a null listener, clicks do nothing.
        if (listener != null)
            listener.onItemClick(pos);
    }

    @Override
    public int getItemCount() {
        return clusters.size();
    }

    @Override
    public long getItemId(int pos) {
        return ((ClusterItemValue) clusters.get(pos)).getKey().hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull ClusterItemViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    public void bindItem(ClusterItemViewHolder holder, int pos) {
        // RecyclerView does not reach this, because the payload overload is overridden without
        // delegating to the two-argument bind.
        throw new UnsupportedOperationException("Using payloads");
    }

    /**
     * Payloads are ignored, and the whole cluster row is rebound.
     */
    public void bindPayloads(ClusterItemViewHolder holder, int pos, List payloads) {
        ((ClusterItemViewHolder) holder).bind((ClusterItemValue) clusters.get(pos));
    }

    @NonNull
    @Override
    public ClusterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return ClusterItemViewHolder.create(parent, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ClusterItemViewHolder holder, int position, @NonNull List payloads) {
        bindPayloads(holder, position, payloads);
    }
}
