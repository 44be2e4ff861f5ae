/*
 * Base class for chat message rows. It looks up an optional avatar, time label and read-status
 * icon in the item layout and offers final bind methods that reset each of those views from their
 * arguments. Because every bind overwrites its view, a recycled holder keeps nothing from the
 * previous message. When the layout lacks the avatar or status view, findViewById returns null and
 * that bind does nothing.
 */
package app.chat.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allator.probuild.R;
import com.allator.probuild.app.data.chats.UserState;
import app.database2.DatabasePaths;
import app.avatar.cache.AvatarLoader;
import app.avatar.cache.AvatarPlaceholder;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;
import images.ImageRequestOptions;

import java.util.Date;
import java.util.List;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatarView;
    private final TimeFormatterTextView timeView;
    private final ImageView readStatusView;

    BaseMessageViewHolder(View itemView) {
        super(itemView);

        this.avatarView = itemView.findViewById(R.id.avatar_view);
        this.timeView = itemView.findViewById(R.id.message_time);
        this.readStatusView = itemView.findViewById(R.id.message_status);
    }

    /**
     * Loads the member's avatar through Glide with the member's session cipher, a local-only flag
     * and a placeholder built from the user key and display name, then crops it to a circle. If
     * visible is false or member is null, the request is cleared, so a late load cannot fill a
     * reused row. Visibility follows only the visible flag, so a null member with visible true
     * leaves an empty, visible slot.
     */
    public final void bindAvatar(DatabasePaths databasePaths,
                                 @Nullable ActiveTimesheetWatcher member,
                                 boolean visible) {
        if (this.avatarView != null) {
            if (visible && member != null) {
                Glide.with(
                        avatarView)
                        .load(databasePaths.avatarResource(
                                member.getUserKey()))
                        .set(AvatarLoader.ENCRYPTOR_OPTION,
                                member.getSession().getCipher())
                        .set(AvatarLoader.LOCAL_ONLY_OPTION,
                                true)
                        .set(AvatarLoader.PLACEHOLDER_OPTION,
                                new AvatarPlaceholder(
                                        member.getUserKey(),
                                        member.getSession().getDisplayName()))
                        .circleCrop()
                        .transition(ImageRequestOptions.defaultTransition())
                        .into(avatarView);
            } else {
                Glide.with(avatarView).clear(avatarView);
            }
            // INVISIBLE rather than GONE keeps the slot's space in the layout.
            this.avatarView.setVisibility(
                    visible ?
                            View.VISIBLE :
                            View.INVISIBLE);
        }
    }

    /**
     * Chooses one of three icons. The read icon shows when the message is sent and some user has
     * read up to it. The check icon shows when it is sent but unread, and the unsent icon shows
     * otherwise.
     */
    public final void bindReadStatus(String messageKey,
                                     boolean sent,
                                     @Nullable List<UserState> stateList) {
        if (this.readStatusView != null) {
            if (sent && hasReadMessage(messageKey, stateList)) {
                readStatusView.setImageResource(R.drawable.ic_message_read);
            } else if (sent) {
                readStatusView.setImageResource(R.drawable.ic_check);
            } else {
                readStatusView.setImageResource(R.drawable.ic_message_unsent);
            }
        }
    }

    /**
     * With no date or showTime false, the label is GONE, so it takes no space in the row.
     */
    public final void bindTime(boolean showTime, @Nullable Date date) {
        if (showTime && date != null) {
            timeView.setTime(date.getTime());
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.clearTime();
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * A message counts as read when any entry's last-read key compares at or after messageKey with
     * String.compareTo, which treats keys as lexicographically ordered. For messageKey "m05", a
     * last-read key "m07" gives a positive result and returns true, while "m03" gives a negative
     * one. A null list, an empty list, or entries with no last-read key all give false.
     */
    private boolean hasReadMessage(String messageKey,
                                   @Nullable List<UserState> stateList) {
        if (stateList != null) {
            for (UserState state : stateList) {
                if (state.getLastReadMessageKey() != null &&
                        state.getLastReadMessageKey()
                                .compareTo(messageKey) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
