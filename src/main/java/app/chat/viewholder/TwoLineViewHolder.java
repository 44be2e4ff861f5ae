/*
 * A RecyclerView row with title, subtitle and detail text plus a tinted icon. It is created
 * through the static factory, and the caller fills the text and the icon with two separate bind
 * calls.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DrawableTintUtils;

public class TwoLineViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView detailView;
    private final ImageView iconView;

    private TwoLineViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        detailView = itemView.findViewById(R.id.detail);
        iconView = itemView.findViewById(R.id.icon);
    }

    public static TwoLineViewHolder create(ViewGroup parent) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_2_line, parent, false);
        return new TwoLineViewHolder(itemView);
    }

    /**
     * All three fields are replaced on every call, so text from a recycled row never carries over.
     */
    public void bindText(String title, String subtitle, String detail) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        detailView.setText(detail);
    }

    public void bindIcon(int iconRes, int color) {
        // -1 is treated the same as 0, the resource id ImageView takes as no image, so either
        // value leaves the icon empty.
        if (iconRes == -1) {
            iconRes = 0;
        }

        iconView.setImageResource(iconRes);
        // Tinting must follow setImageResource, since getDrawable returns the drawable just
        // loaded; when no image was set, it receives whatever getDrawable gives for an empty
        // ImageView.
        DrawableTintUtils.tintDrawable(itemView.getContext(), iconView.getDrawable(), color);
    }
}
