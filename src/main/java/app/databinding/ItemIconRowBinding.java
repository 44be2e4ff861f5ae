/*
 * Gives an icon row's root, start icon and title as fields. inflate is the only way in: it
 * inflates item_icon_row, finds both children by id on the returned view and wraps them. There is
 * no separate bind step for a view that is already inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allator.probuild.R;

/**
 * View binding for item_icon_row: an icon and a title (EntryListAdapter's rows).
 */
public final class ItemIconRowBinding {
    private final LinearLayout root;
    public final ImageView startIcon;
    public final TextView titleText;

    private ItemIconRowBinding(LinearLayout root, ImageView startIcon, TextView titleText) {
        this.root = root;
        this.startIcon = startIcon;
        this.titleText = titleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemIconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_icon_row, parent, attachToParent);
        // The inflated view must be a LinearLayout for this cast, and both children are looked up
        // with findViewById on that same view.
        return new ItemIconRowBinding((LinearLayout) view, view.findViewById(R.id.startIcon), view.findViewById(R.id.titleText));
    }
}
