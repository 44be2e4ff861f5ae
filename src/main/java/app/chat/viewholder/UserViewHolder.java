/*
 * Binds a chat user row with an avatar and a name that can read as typing. The row and its remove
 * button share one click handler. It tells them apart by view ID and reports the adapter position
 * to the UserItemListener, either as a removal or as a plain click.
 */
package app.chat.viewholder;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allator.probuild.R;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;

import app.database2.DatabasePaths;
import app.ui.adapters.UserItemListener;
import app.avatar.cache.AvatarLoader;
import app.avatar.cache.AvatarPlaceholder;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static UserViewHolder create(ViewGroup parent, UserItemListener listener) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user2, parent, false);
        return new UserViewHolder(root, listener);
    }

    private final UserItemListener listener;
    private final ImageView avatarView;
    private final TextView nameText;

    private UserViewHolder(ViewGroup parent, UserItemListener listener) {
        super(parent);
        this.listener = listener;

        avatarView = parent.findViewById(R.id.avatarImageView);
        nameText = parent.findViewById(R.id.nameText);

        parent.setOnClickListener(this);
        parent.findViewById(R.id.removeButton).setOnClickListener(this);
    }

    final public void bindAvatar(DatabasePaths paths, ActiveTimesheetWatcher user) {
        loadAvatarImage(paths, user);
    }

    final public void loadAvatarImage(DatabasePaths paths, ActiveTimesheetWatcher user) {
        // The avatar path and the placeholder both use the session's global user key. The session
        // cipher and the local-only flag go in through AvatarLoader's option keys, and the image
        // is cropped to a circle.
        Glide.with(avatarView)
                .load(paths.avatarResource(user.getSession().getGlobalUserKey()))
                .set(AvatarLoader.ENCRYPTOR_OPTION, user.getSession().getCipher())
                .set(AvatarLoader.LOCAL_ONLY_OPTION, Boolean.TRUE)
                .set(AvatarLoader.PLACEHOLDER_OPTION, new AvatarPlaceholder(user.getSession().getGlobalUserKey(), user.getSession().getFirstName()))
                .circleCrop()
                .into(avatarView);
    }

    final public void bindName(ActiveTimesheetWatcher user, boolean typing) {
        UserData details = user.getSession().getUserData();

        // Without user data, the name is cleared and the style reset to normal, so a recycled row
        // shows neither an old name nor italics.
        if (details == null) {
            nameText.setText(null);
            // Typeface.create with NORMAL drops any earlier style from the current typeface, and
            // the second argument then applies the wanted style.
            nameText.setTypeface(Typeface.create(nameText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
        else {
            String nameLabel;

            if (typing) {
                // A typing user's name is wrapped in the same one-person typing string that the
                // members header uses.
                nameLabel = itemView.getContext().getString(R.string.fmt_chat_typing_1, user.getSession().getDisplayName());
            }
            else {
                nameLabel = user.getSession().getDisplayName();
            }

            nameText.setText(nameLabel);
            nameText.setTypeface(Typeface.create(nameText.getTypeface(), Typeface.NORMAL), typing ? Typeface.ITALIC : Typeface.NORMAL);
        }
    }

    @Override
    final public void onClick(View v) {
        // Both views route here. The remove button's ID selects removeAt, and any other view
        // counts as a row click.
        if (v.getId() == R.id.removeButton) {
            listener.removeAt(getBindingAdapterPosition());
        }
        else {
            listener.onItemClick(getBindingAdapterPosition());
        }
    }
}
