/*
 * Binds a UserListItemViewData into a selectable row with a name, a phone number, an avatar and a
 * clocked-in indicator. Selection shows through the row's activated state. A tap or a long press
 * reports the adapter position to the SelectableItemListener, and the long-press result is
 * returned as the handled flag.
 */
package app.chat.viewholder;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DrawableTintUtils;

import app.ui.bind.AvatarBinder;
import app.ui.adapters.SelectableItemListener;
import app.user.viewdata.UserListItemViewData;

public class SelectableRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public static SelectableRowViewHolder create(ViewGroup parent, SelectableItemListener listener) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_row, parent, false);
        return new SelectableRowViewHolder(root, listener);
    }

    private final SelectableItemListener listener;
    private final AvatarBinder avatarBinder;
    private final ImageView avatarView;
    private final TextView titleText;
    private final TextView subtitleText;

    private SelectableRowViewHolder(ViewGroup parent, SelectableItemListener listener) {
        super(parent);
        this.listener = listener;

        avatarView = parent.findViewById(R.id.indicatorView);
        titleText = parent.findViewById(R.id.nameText);
        subtitleText = parent.findViewById(R.id.phoneText);

        ImageView avatarImageView = parent.findViewById(R.id.avatarImageView);
        TextView avatarTextView = parent.findViewById(R.id.avatarTextView);

        avatarBinder = new AvatarBinder(avatarTextView, avatarImageView);

        parent.setOnClickListener(this);
        parent.setOnLongClickListener(this);

        // The tint is applied once here, since bind never replaces the indicator's drawable.
        DrawableTintUtils.tintDrawable(parent.getContext(), avatarView.getDrawable(), R.color.iconActive);
    }

    final public void bind(UserListItemViewData hireable) {
        titleText.setText(hireable.getName());
        // Typeface.create from the current typeface with an explicit style sets italic or normal
        // afresh on each bind. Multi-select rows are italic.
        titleText.setTypeface(Typeface.create(titleText.getTypeface(), hireable.isMultiSelect() ? Typeface.ITALIC : Typeface.NORMAL));

        subtitleText.setText(hireable.getPhoneNumber());

        // INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or not
        // the user is clocked in.
        avatarView.setVisibility(hireable.getAvatar().isClockedIn() ? View.VISIBLE : View.INVISIBLE);
        avatarBinder.bind(hireable.getAvatar());

        // The activated state drives any activated-state drawables in the row's layout, so
        // selection shows without extra views.
        itemView.setActivated(hireable.isSelected());
    }

    @Override
    final public void onClick(View v) {
        listener.onItemClick(getBindingAdapterPosition());
    }

    @Override
    final public boolean onLongClick(View v) {
        // The listener's return value tells the framework whether the long press was consumed.
        return listener.onItemLongClick(getBindingAdapterPosition());
    }
}
