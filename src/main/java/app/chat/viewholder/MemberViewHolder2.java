/*
 * Binds one active timesheet into a list row: the project name, a time line, a duration and a
 * status-coloured photo. Each bind method reads the same ActiveTimesheet and can be called on its
 * own. A click reports the row's adapter position to the ItemClickListener.
 */
package app.chat.viewholder;

import app.timesheet.periods.ActiveTimesheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ItemClickListener;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.DurationFormatUtils;

public class MemberViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static MemberViewHolder2 create(ViewGroup parent, ItemClickListener listener) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member2, parent, false);
        return new MemberViewHolder2(root, listener);
    }

    private final ItemClickListener listener;
    private final ImageView photo;
    private final TextView nameText;
    private final TextView statusText;
    private final TextView roleText;

    private MemberViewHolder2(View itemView, ItemClickListener listener) {
        super(itemView);

        photo = itemView.findViewById(R.id.photo);
        nameText = itemView.findViewById(R.id.projectNameText);
        statusText = itemView.findViewById(R.id.timeText);
        roleText = itemView.findViewById(R.id.roleText);

        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    /**
     * A clocked-in timesheet shows its running elapsed time, otherwise its worked total, both as
     * hours and minutes in roleText.
     */
    public void bindRole(ActiveTimesheet authorization) {
        if (authorization.isClockedIn()) {
            roleText.setText(DurationFormatUtils.formatHoursMinutes(itemView.getContext(), authorization.getElapsedMillis()));
        }
        else {
            roleText.setText(DurationFormatUtils.formatHoursMinutes(itemView.getContext(), authorization.getWorkedMillis()));
        }
    }

    public void bindName(ActiveTimesheet authorization) {
        if (authorization.getProject() != null) {
            nameText.setText(authorization.getProject().getName());
        }
        else {
            // Without a project, the row falls back to a fixed string resource rather than keeping
            // an old name.
            nameText.setText(R.string.unknown_project);
        }
    }

    public void bindStatus(ActiveTimesheet authorization) {
        // Both branches set the text, the background and the tint, so a recycled row never mixes
        // states. When clocked in, the row shows "since" with the clock-in time, the clocked-in
        // background and a mint tint.
        if (authorization.isClockedIn()) {
            statusText.setText(itemView.getContext().getString(R.string.fmt_timesheet_hours_time_since,
                    DateTimeUtils.formatTime(itemView.getContext(), authorization.getSession().getClockIn())));
            photo.setBackgroundResource(R.drawable.bg_status_clocked_in);

            DrawableTintUtils.tintDrawable(itemView.getContext(), photo.getDrawable(), R.color.colorMint);
        }
        else {
            statusText.setText(itemView.getContext().getString(R.string.fmt_timesheet_range,
                    DateTimeUtils.formatTime(itemView.getContext(), authorization.getSession().getClockIn()),
                    DateTimeUtils.formatTime(itemView.getContext(), authorization.getSession().getClockOut())));
            // Resource 0 removes the background. The range also needs a clock-out time, which is
            // read from the session.
            photo.setBackgroundResource(0);
            DrawableTintUtils.tintDrawable(itemView.getContext(), photo.getDrawable(), R.color.colorGray);
        }
    }

    @Override
    public void onClick(View v) {
        // The position from getBindingAdapterPosition is passed to the listener as is.
        listener.onItemClick(getBindingAdapterPosition());
    }
}
