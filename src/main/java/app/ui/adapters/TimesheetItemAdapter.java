/*
 * Shows one clock session as a ProjectViewHolder header above content that SectionAdapter
 * supplies. A main-thread Handler reposts a ticker every second that sends secondsChanged to
 * position 0. The session, project and edit-permission setters each send their own payload, and
 * bindHeader refreshes only the parts tied to the payloads it receives. removeListener stops the
 * ticker.
 */
package app.ui.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.data.projects.Project;

import java.util.List;

import app.timesheet.periods.ClockSession;
import app.ui.injection.MainScreenInjector;
import app.ui.questions.SectionAdapter;
import app.chat.viewholder.ProjectViewHolder;

public class TimesheetItemAdapter extends SectionAdapter {

    private final MainScreenInjector holderFactory;
    private final Handler handler;
    private final Runnable ticker = new Runnable() {
        public void run() {
            notifyItemChanged(0, "secondsChanged");
            handler.postDelayed(ticker, 1000);
        }
    };
    /**
     * item and project stay null until their setters run, so a full bind before then passes null
     * to the holder.
     */
    private ClockSession item;
    private boolean allowEdit;
    private Project project;

    public TimesheetItemAdapter(MainScreenInjector holder) {
        super(holder);
        this.holderFactory = holder;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(ticker, 1000);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder itemHolder = (ProjectViewHolder) holder;
            if (payloads.isEmpty() || payloads.contains("secondsChanged")) {
                itemHolder.refresh();
            }
            if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                itemHolder.bindStatus(item);
            }
            if (payloads.isEmpty() || payloads.contains("itemChanged")) {
                itemHolder.bindSubtitle(item);
            }
            if (payloads.isEmpty() || payloads.contains("projectChanged")) {
                itemHolder.bindName(project);
            }
            // Edit actions depend on both the session and allowEdit, so either payload rebinds
            // them.
            if (payloads.isEmpty() || payloads.contains("itemChanged") || payloads.contains("allowEditChanged")) {
                itemHolder.setActionsEnabled(item, allowEdit);
            }
        }
    }

    @Override
    protected long getHeaderItemId(int position) {
        return Long.MAX_VALUE;
    }

    @Override
    protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        return ProjectViewHolder.create(parent, holderFactory);
    }

    @Override
    protected int getHeaderViewType(int position) {
        return 0;
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    public void setAllowEdit(boolean allowEdit) {
        // Notifies only when the flag actually changes, whereas setProject and setItem notify on
        // every call, even with the same value.
        if (this.allowEdit != allowEdit) {
            this.allowEdit = allowEdit;
            notifyItemChanged(0, "allowEditChanged");
        }
    }

    public void setProject(Project project) {
        this.project = project;
        notifyItemChanged(0, "projectChanged");
    }

    public void setItem(ClockSession item) {
        this.item = item;
        notifyItemChanged(0, "itemChanged");
    }

    @Override
    public void removeListener() {
        super.removeListener();
        // Stops the self-reposting ticker; without this it would keep notifying every second.
        handler.removeCallbacks(ticker);
    }
}
