/*
 * Builds a "who is typing" line for a chat. bind looks up each typing user ID in the user
 * selection, keeps the users it finds and turns their count into a label. One or two typers are
 * named, more get a generic string, and none or missing inputs clear the text.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.model.chats.TypingStatusList;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import com.allator.probuild.app.model.users.UserListSelection;

import java.util.ArrayList;
import java.util.List;

public class ChatMembersViewHolder extends RecyclerView.ViewHolder {
    public static ChatMembersViewHolder create(Context context, ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_chat_members, parent, false);
        return new ChatMembersViewHolder(root);
    }

    private final TextView titleText;
    private final TextView membersText;

    private ChatMembersViewHolder(ViewGroup parent) {
        super(parent);
        titleText = parent.findViewById(R.id.headerText);
        membersText = parent.findViewById(R.id.membersText);
    }

    /**
     * Keeps the order of the typing list and drops IDs with no matching user in the selection, so
     * the label counts only known users.
     */
    private List collectUsers(UserListSelection users, TypingStatusList typing) {
        List userList = new ArrayList();

        for (String typingUserId : (List<String>) typing.getTypingUsers()) {
            ActiveTimesheetWatcher taggedUser = (ActiveTimesheetWatcher) users.getValueByKey(typingUserId);

            if (taggedUser != null) {
                userList.add(taggedUser);
            }
        }

        return userList;
    }

    /**
     * Example: two found users give fmt_chat_typing_2 filled with both display names. Three or
     * more give most_chat_members_typing without names. An empty list returns null, which clears
     * the text view.
     */
    private String buildMembersLabel(List userList) {
        if (userList.size() == 1) {
            return itemView.getContext().getString(R.string.fmt_chat_typing_1, ((ActiveTimesheetWatcher) userList.get(0)).getSession().getDisplayName());
        }
        else if (userList.size() == 2) {
            return itemView.getContext().getString(R.string.fmt_chat_typing_2,
                    ((ActiveTimesheetWatcher) userList.get(0)).getSession().getDisplayName(),
                    ((ActiveTimesheetWatcher) userList.get(1)).getSession().getDisplayName());
        }
        else if (!userList.isEmpty()) {
            return itemView.getContext().getString(R.string.most_chat_members_typing);
        }
        else {
            return null;
        }
    }

    public void bind(UserListSelection users, TypingStatusList typing) {
        // If either input is missing, the line is cleared rather than leaving a recycled row's old
        // label.
        if (users == null || typing == null) {
            membersText.setText(null);
        }
        else {
            List userList = collectUsers(users, typing);
            String membersLabel = buildMembersLabel(userList);

            membersText.setText(membersLabel);
        }
    }
}
