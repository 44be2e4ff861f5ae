package app.chat.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;

import app.ui.adapters.ItemClickListener;
import app.projects.list.ProjectItem;

import java.util.Arrays;
import java.util.List;

/**
 * Binds one project row piece by piece, each bind method touching only its own views. While
 * isUpdating is true, the status, users, count and assignee views are hidden and cleared.
 */
public class ProjectViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView nameView;
    private final TextView descriptionView;
    private final TimeFormatterTextView timeView;
    private final TextView ownerView;
    private final TextView assigneeView;
    private final TextView usersView;
    private final TextView countView;
    private final TextView statusView;

    /**
     * Parallel to statusLabels: a key's label is the label at the same index, so both arrays must
     * keep the same order and length.
     */
    private final List statusKeys;
    private final List statusLabels;

    private final ItemClickListener listener;

    /**
     * Last-modified time in epoch milliseconds; 0 means the project has no date.
     */
    private long time;

    private ProjectViewHolder2(View itemView, ItemClickListener listener) {
        super(itemView);

        this.listener = listener;

        nameView = itemView.findViewById(R.id.name);
        descriptionView = itemView.findViewById(R.id.description);
        ownerView = itemView.findViewById(R.id.owner);
        usersView = itemView.findViewById(R.id.projectUsers);
        statusView = itemView.findViewById(R.id.projectStatus);
        timeView = itemView.findViewById(R.id.time);
        assigneeView = itemView.findViewById(R.id.assignee);
        countView = itemView.findViewById(R.id.count);

        // project_status_keys and project_status_labels must line up entry for entry, or a status
        // shows the wrong label.
        statusKeys = Arrays.asList(itemView.getResources().getStringArray(R.array.project_status_keys));
        statusLabels = Arrays.asList(itemView.getResources().getStringArray(R.array.project_status_labels));

        itemView.setOnClickListener(this);
    }

    public static ProjectViewHolder2 create(ViewGroup parent, ItemClickListener listener) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_project_2, parent, false);
        return new ProjectViewHolder2(itemView, listener);
    }

    /**
     * A zero time clears the text and stops the periodic refresh, so a recycled row never keeps
     * another project's time.
     */
    private void updateTime() {
        if (time != 0) {
            timeView.setTime(time);
        } else {
            timeView.setText(null);
            timeView.stopUpdating();
        }
    }

    /**
     * Three states: the client is loaded and present, so show its name; loaded but absent, so show
     * the no-owner text; not yet loaded, so leave it blank.
     */
    public final void bindOwner(ProjectItem item) {
        if (item.isClientLoaded() && item.getClient() != null) {
            ownerView.setText(item.getClient().getName());
        } else if (item.isClientLoaded()) {
            ownerView.setText(R.string.project_no_owner);
        } else {
            ownerView.setText(null);
        }
    }

    public final void bindAssignee(ProjectItem item, UserListItem user, boolean isUpdating) {
        // The time is refreshed even when isUpdating, since only the unread label is skipped
        // below.
        time = item.getLastModifiedDate() != null ? item.getLastModifiedDate().getTime() : 0;
        updateTime();

        if (isUpdating) {
            assigneeView.setVisibility(View.GONE);
        } else {
            String unreadMessage = item.getUnreadLabel(user);
            boolean hasUnread = !TextUtils.isEmpty(unreadMessage);
            // Name and time are shown in bold while there is an unread label
            int unreadStyle = hasUnread ? Typeface.BOLD : Typeface.NORMAL;

            // The style is set both ways, so a recycled row that was bold goes back to normal.
            // Deriving from the current typeface keeps its family.
            nameView.setTypeface(Typeface.create(nameView.getTypeface(), unreadStyle));
            timeView.setTypeface(Typeface.create(timeView.getTypeface(), unreadStyle));

            assigneeView.setText(unreadMessage);
            assigneeView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    private void bindStatus(String status, boolean isUpdating) {
        if (!isUpdating) {
            // A null or unknown status maps to the empty key, which lands in the default branch. A
            // switch on a null String would throw NullPointerException.
            boolean hasStatus = status != null && statusKeys.contains(status);
            String key = hasStatus ? status : "";
            // Example: if "inProgress" is at index 1 of the keys, the label is entry 1 of the
            // labels.
            String label = hasStatus ? (String) statusLabels.get(statusKeys.indexOf(status)) : null;

            statusView.setText(label);

            // These case strings must match entries in project_status_keys, or that status gets
            // the default colours.
            switch (key) {
                case "lead":
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.accent_orange));
                    statusView.setBackgroundResource(R.drawable.background_field_3);
                    break;
                case "inProgress":
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.accent_green));
                    statusView.setBackgroundResource(R.drawable.background_field_2);
                    break;
                case "complete":
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.accent_blue));
                    statusView.setBackgroundResource(R.drawable.background_field);
                    break;
                default:
                    statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textSecondary));
                    statusView.setBackgroundResource(R.drawable.background_field_4);
                    break;
            }

            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setText(null);
            statusView.setVisibility(View.GONE);
        }
    }

    public final void bindProject(ProjectItem item, boolean isUpdating) {
        Project project = item.getProject();

        if (project != null) {
            nameView.setText(project.getName());

            descriptionView.setText(project.getDescription());
            // An empty or null description collapses its row instead of leaving a blank line.
            descriptionView.setVisibility(TextUtils.isEmpty(project.getDescription()) ? View.GONE : View.VISIBLE);

            bindStatus(project.getStatus(), isUpdating);
        } else {
            nameView.setText(null);

            descriptionView.setText(null);
            descriptionView.setVisibility(View.GONE);

            bindStatus(null, isUpdating);
        }
    }

    public final void bindUsers(ProjectItem item, boolean isUpdating) {
        Project project = item.getProject();

        // The users line uses a plurals resource with the user count both as quantity and as
        // argument, e.g. 1 selects the singular form.
        if (!isUpdating) {
            String users = itemView.getContext().getResources().getQuantityString(R.plurals.project_users,
                project.getUsers().size(), project.getUsers().size());
            usersView.setText(users);

            // The badge shows the pending count and disappears when nothing is pending.
            boolean hasPending = !item.getPending().isEmpty();
            countView.setText(hasPending ? String.valueOf(item.getPending().size()) : null);
            countView.setVisibility(hasPending ? View.VISIBLE : View.GONE);
        } else {
            usersView.setText(null);
            usersView.setVisibility(View.GONE);

            countView.setText(null);
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The position can be RecyclerView.NO_POSITION while the item is being removed, and it is
        // passed on unchanged.
        listener.onItemClick(getBindingAdapterPosition());
    }
}
