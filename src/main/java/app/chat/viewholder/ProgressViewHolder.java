/*
 * A row holding a loading indicator. setLoading shows the bar and its container only while loading
 * and visible are both true; otherwise it hides the bar and removes the container from layout with
 * GONE.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProgressViewHolder extends
        RecyclerView.ViewHolder {
    private final ProgressBarLayout progressBar;
    private final View container;

    public static ProgressViewHolder create(Context context,
                                            ViewGroup parent) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(context).inflate(
                        R.layout.list_item_progress, parent, false);
        return new ProgressViewHolder(view);
    }

    private ProgressViewHolder(ViewGroup itemView) {
        super(itemView);
        this.progressBar = itemView.findViewById(R.id.progress_bar);
        this.container = itemView.findViewById(R.id.progress_container);
    }

    /**
     * One combined condition drives both views, so they never disagree. For loading true and
     * visible false, the row collapses.
     */
    public void setLoading(boolean loading, boolean visible) {
        progressBar.setProgressVisible(loading && visible);
        container.setVisibility(loading && visible ?
                View.VISIBLE :
                View.GONE);
    }
}
