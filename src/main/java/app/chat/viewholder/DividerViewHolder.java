/*
 * A RecyclerView row holding a section title and a separator line, created only through the static
 * factory; the separator's visibility and the title text are set separately by the caller on each
 * bind.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    private final View separatorView;
    private final TextView titleView;

    private DividerViewHolder(View itemView) {
        super(itemView);

        separatorView = itemView.findViewById(R.id.separator);
        titleView = itemView.findViewById(R.id.dividerTitle);
    }

    public static DividerViewHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still lets the layout's params apply.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_divider, parent, false);
        return new DividerViewHolder(itemView);
    }

    public void setDividerHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden separator also frees the space it would take in
        // the row.
        separatorView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void bindTitle(String text) {
        titleView.setText(text);
    }
}
