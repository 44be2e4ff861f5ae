/*
 * Inflates item_placeholder into a row with no fields and no bind method, so the row shows only
 * what its layout defines. The private constructor leaves create as the only way to build one.
 */
package app.chat.viewholder;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    private PlaceholderViewHolder(View view) {
        super(view);
    }

    public static PlaceholderViewHolder create(ViewGroup viewGroup) {
        return new PlaceholderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_placeholder, viewGroup, false));
    }
}
