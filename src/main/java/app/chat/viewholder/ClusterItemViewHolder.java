/*
 * Shows one cluster search result in a list row: either a circular bitmap icon or, when there is
 * no bitmap, a placeholder tinted with the item's color, plus a title and an optional subtitle.
 * Holders are built through create, which inflates the row and makes the whole row the click
 * target. Each click reports the row's current adapter position to the supplied listener.
 */
package app.chat.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.model.map.ClusterItemValue;
import app.ui.adapters.ItemClickListener;
import com.allator.probuild.app.util.DrawableTintUtils;

public class ClusterItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private final ImageView icon;
    private final View placeholder;
    private final TextView titleView;
    private final TextView subtitleView;

    private final ItemClickListener listener;

    public static ClusterItemViewHolder create(ViewGroup parent,
                                               ItemClickListener listener) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
        // parent.
        ViewGroup cluster = (ViewGroup) LayoutInflater.from(
                parent.getContext())
                .inflate(R.layout.list_item_cluster_search, parent, false);
        return new ClusterItemViewHolder(cluster, listener);
    }

    private ClusterItemViewHolder(ViewGroup cluster,
                                  ItemClickListener listener) {
        super(cluster);

        this.listener = listener;
        this.icon = cluster.findViewById(R.id.pin_image);
        this.placeholder = cluster.findViewById(R.id.pin_placeholder);
        this.titleView = cluster.findViewById(R.id.title_view);
        this.subtitleView = cluster.findViewById(R.id.subtitle_view);

        cluster.setOnClickListener(this);
    }

    /**
     * Exactly one of the icon and the placeholder ends up visible. The no-bitmap branch also drops
     * the old image, so a reused row does not keep the previous bitmap.
     */
    public final void bind(ClusterItemValue itemValue) {
        Bitmap bmp = itemValue.getBitmap();
        if (bmp != null) {
            RoundedBitmapDrawable roundedBmp =
                    RoundedBitmapDrawableFactory.create(
                            icon.getContext().getResources(),
                            itemValue.getBitmap());
            roundedBmp.setCircular(true);
            icon.setImageDrawable(roundedBmp);
            icon.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        } else {
            icon.setImageBitmap(null);
            icon.setVisibility(View.GONE);
            DrawableTintUtils.tintDrawable(
                    placeholder.getContext(),
                    placeholder.getBackground(),
                    itemValue.getColor());
            placeholder.setVisibility(View.VISIBLE);
        }

        titleView.setText(itemValue.getTitle());
        subtitleView.setText(itemValue.getSubtitle());
        // TextUtils.isEmpty treats a null subtitle and an empty one alike, hiding the line in both
        // cases.
        subtitleView.setVisibility(!TextUtils.isEmpty(itemValue.getSubtitle()) ?
                View.VISIBLE :
                View.GONE);
    }

    @Override
    public final void onClick(View v) {
        // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
        // longer bound, and that value is passed on unchanged.
        listener.onItemClick(getBindingAdapterPosition());
    }
}
