/*
 * Displays one member row with an avatar, an active badge, a name and a subtitle, and reports taps
 * on the row. create inflates item_member and the constructor caches the views and tints the
 * badge. bind stores the member and styles the row, loadAvatar and bindStatus fill in the avatar
 * and subtitle, and setBadgeVisible toggles the badge. onClick hands the member saved by bind to
 * the listener, so bind must run before the row can be tapped.
 */
package app.chat.viewholder;

import app.database2.DatabasePaths;
import app.timesheet.periods.TimesheetList;
import app.avatar.cache.AvatarLoader;
import app.avatar.cache.AvatarPlaceholder;
import app.ui.adapters.ConversationAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.DurationFormatUtils;

public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ConversationAdapter.UserClickListener listener;
    private final ImageView avatarView;
    private final ImageView badgeView;
    private final TextView nameView;
    private final TextView subtitleView;
    /**
     * Set by bind and read by onClick; it stays null until the first bind.
     */
    private UserListItem member;

    private MemberViewHolder(ViewGroup viewGroup, ConversationAdapter.UserClickListener userClickListener) {
        super(viewGroup);
        this.listener = userClickListener;
        this.avatarView = viewGroup.findViewById(R.id.member_avatar);
        this.badgeView = viewGroup.findViewById(R.id.member_badge);
        this.nameView = viewGroup.findViewById(R.id.member_name);
        this.subtitleView = viewGroup.findViewById(R.id.member_subtitle);
        // The click handler is attached only when a listener is given, so onClick is never reached
        // with a null listener.
        if (userClickListener != null) {
            viewGroup.setOnClickListener(this);
        }
        // The badge drawable is tinted once at construction and keeps the clocked_in_active color
        // across every bind.
        DrawableTintUtils.tintDrawable(viewGroup.getContext(), this.badgeView.getDrawable(), R.color.clocked_in_active);
    }

    public static MemberViewHolder create(Context context, ViewGroup viewGroup, ConversationAdapter.UserClickListener userClickListener) {
        return new MemberViewHolder((ViewGroup)LayoutInflater.from(context).inflate(R.layout.item_member, viewGroup, false), userClickListener);
    }

    public final void loadAvatar(DatabasePaths databasePaths, UserListItem userListItem) {
        // Glide loads the avatar resource for the member's global user key. It passes the member's
        // cipher as the encryptor option, sets the local-only option to true, supplies a
        // placeholder built from the global user key and first name, and crops the result to a
        // circle.
        Glide.with(this.avatarView).load(databasePaths.avatarResource(userListItem.getGlobalUserKey())).set(AvatarLoader.ENCRYPTOR_OPTION, userListItem.getCipher()).set(AvatarLoader.LOCAL_ONLY_OPTION, Boolean.TRUE).set(AvatarLoader.PLACEHOLDER_OPTION, new AvatarPlaceholder(userListItem.getGlobalUserKey(), userListItem.getFirstName())).circleCrop().into(this.avatarView);
    }

    public final void setBadgeVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the space the badge takes up in the layout while it is
        // hidden.
        this.badgeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void bind(UserListItem userListItem, boolean isCurrentUser) {
        // Deleted members are drawn at half opacity on the avatar, subtitle and name, and others
        // at full opacity. The alpha is set on every bind, so a reused holder does not keep a
        // previous member's dimming.
        float alpha = userListItem.isDeleted() ? 0.5f : 1.0f;
        this.member = userListItem;
        this.avatarView.setAlpha(alpha);
        this.subtitleView.setAlpha(alpha);
        this.nameView.setAlpha(alpha);
        // When isCurrentUser is true, the name is wrapped in a string resource and styled italic;
        // otherwise the style is normal.
        this.nameView.setText(isCurrentUser ? this.itemView.getContext().getString(R.string.member_name_format, new Object[]{userListItem.getDisplayName()}) : userListItem.getDisplayName());
        TextView textView = this.nameView;
        // The same style is passed to Typeface.create and to setTypeface. Because the style is
        // applied on every bind, italic left on a reused row from a current-user bind is reset to
        // normal.
        textView.setTypeface(Typeface.create(textView.getTypeface(), isCurrentUser ? Typeface.ITALIC : Typeface.NORMAL), isCurrentUser ? Typeface.ITALIC : Typeface.NORMAL);
    }

    public final void bindStatus(TimesheetList timesheetList) {
        // A null or not-ready list clears the subtitle. A ready one shows getTotalMinutes passed
        // through formatHoursMinutes.
        if (timesheetList != null && timesheetList.isReady()) {
            this.subtitleView.setText(DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), timesheetList.getTotalMinutes()));
        } else {
            this.subtitleView.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        this.listener.onUserSelected(this.member);
    }
}
