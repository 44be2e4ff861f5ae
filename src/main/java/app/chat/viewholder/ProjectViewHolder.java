/*
 * Shows a project's clock session: the project name, elapsed or worked time, the clock-in and
 * clock-out date and time, and a clock-out button. Each tappable view forwards its click to a
 * MainScreenInjector call, so the holder keeps no editing logic of its own. bindSubtitle stores
 * the session and starts or stops the inherited timer. The timer's onMinuteChanged and
 * updateAmount callbacks then refresh the status text and the clock-out date and time from that
 * stored session. bindStatus, bindName and setActionsEnabled fill the remaining views and can each
 * be called on their own.
 */
package app.chat.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.timesheet.periods.ClockSession;
import app.ui.injection.MainScreenInjector;

import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.DurationFormatUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ProjectViewHolder extends ElapsedTimerHolder {
    /**
     * The pattern MMM d, yyyy gives a short month name, an unpadded day and a four-digit year. The
     * time pattern below gives a 12-hour h:mm time with an AM/PM marker, both in the default
     * locale.
     */
    private final DateFormat dateFormat;
    private final TextView nameView;
    private final ImageView clockOutIcon;
    private final TextView statusView;
    private final TextView clockInDateView;
    private final TextView clockInTimeView;
    private final Button actionButton;
    private final TextView clockOutDateView;
    private final TextView clockOutTimeView;
    /**
     * The session stored by bindSubtitle; the timer callbacks read it to decide whether to
     * refresh.
     */
    private ClockSession boundItem;
    /**
     * The last wall-clock minute, counted from the epoch, at which updateAmount rewrote the
     * clock-out views. It starts at 0, so the first clocked-in tick always rewrites them.
     */
    private long lastMinute;
    private final DateFormat timeFormat;

    private ProjectViewHolder(View view, MainScreenInjector mainScreenInjector) {
        super(view);
        this.dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        this.nameView = view.findViewById(R.id.project_name);
        this.statusView = view.findViewById(R.id.project_status);
        // The clock-in icon handles clicks and is not kept in a field.
        ImageView clockInIcon = view.findViewById(R.id.clock_in_icon);
        // Each listener captures the injector given to the constructor. The clicked view is passed
        // along, but the handlers do not use it.
        clockInIcon.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockInLocationClick(mainScreenInjector, view2);
        });
        this.clockInDateView = view.findViewById(R.id.clock_in_date);
        this.clockInDateView.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockInDateClick(mainScreenInjector, view2);
        });
        this.clockInTimeView = view.findViewById(R.id.clock_in_time);
        this.clockInTimeView.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockInTimeClick(mainScreenInjector, view2);
        });
        this.clockOutIcon = view.findViewById(R.id.clock_out_icon);
        this.clockOutIcon.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockOutLocationClick(mainScreenInjector, view2);
        });
        this.clockOutDateView = view.findViewById(R.id.clock_out_date);
        this.clockOutDateView.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockOutDateClick(mainScreenInjector, view2);
        });
        this.clockOutTimeView = view.findViewById(R.id.clock_out_time);
        this.clockOutTimeView.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockOutTimeClick(mainScreenInjector, view2);
        });
        this.actionButton = view.findViewById(R.id.clock_action_button);
        this.actionButton.setOnClickListener(view2 -> {
            ProjectViewHolder.onClockOutClick(mainScreenInjector, view2);
        });
        // A tap on the card outside the child views that have their own listeners asks the
        // injector to select a project.
        view.findViewById(R.id.project_card).setOnClickListener(view2 -> {
            ProjectViewHolder.onProjectClick(mainScreenInjector, view2);
        });
        // Both icons are tinted once here. bindStatus later re-tints the clock-out icon depending
        // on whether the session is clocked in.
        DrawableTintUtils.tintDrawable(view.getContext(), clockInIcon.getDrawable(), R.color.clock_in_icon);
        DrawableTintUtils.tintDrawable(view.getContext(), this.clockOutIcon.getDrawable(), R.color.clock_out_icon);
    }

    /**
     * With a date, both views are filled and the time view is shown. With null, both are cleared
     * and the time view is GONE, leaving only the empty date view in place.
     */
    private void bindDateViews(TextView dateView, TextView timeView, Date date) {
        if (date != null) {
            dateView.setText(this.dateFormat.format(date));
            timeView.setText(this.timeFormat.format(date));
            timeView.setVisibility(View.VISIBLE);
        } else {
            dateView.setText(null);
            timeView.setText(null);
            timeView.setVisibility(View.GONE);
        }
    }

    private static void onClockInLocationClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onShowClockInLocation();
    }

    private static void onClockInDateClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onEditClockInDate();
    }

    private static void onClockInTimeClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onEditClockInTime();
    }

    private static void onClockOutLocationClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onShowClockOutLocation();
    }

    private static void onClockOutDateClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onEditClockOutDate();
    }

    private static void onClockOutTimeClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onEditClockOutTime();
    }

    private static void onClockOutClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onClockOut();
    }

    private static void onProjectClick(MainScreenInjector mainScreenInjector, View view) {
        mainScreenInjector.onSelectProject();
    }

    public static ProjectViewHolder create(ViewGroup viewGroup, MainScreenInjector mainScreenInjector) {
        return new ProjectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_project, viewGroup, false), mainScreenInjector);
    }

    public void setActionsEnabled(ClockSession clockSession, boolean enabled) {
        // Clock-out editing is enabled only when enabled is true and the session is complete. A null
        // session counts as incomplete.
        boolean complete = clockSession != null && clockSession.isComplete();
        this.clockInDateView.setEnabled(enabled);
        this.clockInTimeView.setEnabled(enabled);
        this.clockOutDateView.setEnabled(enabled && complete);
        this.clockOutTimeView.setEnabled(enabled && complete);
    }

    public void bindStatus(ClockSession clockSession) {
        // A null session changes nothing here; every view keeps what it showed before.
        if (clockSession != null) {
            this.bindDateViews(this.clockInDateView, this.clockInTimeView, clockSession.getClockIn());
            // While there is no clock-out yet, the current time stands in for it, so a running
            // session shows the present date and time as its clock-out. updateAmount then advances
            // this each minute.
            this.bindDateViews(this.clockOutDateView, this.clockOutTimeView, clockSession.getClockOut() != null ? clockSession.getClockOut() : new Date());
            // While clocked in, the clock-out icon is tinted clocked_in_active and the clock-out
            // button is shown. Otherwise the icon returns to its clock_out_icon tint and the
            // button is GONE.
            if (clockSession.isClockedIn()) {
                DrawableTintUtils.tintDrawable(this.itemView.getContext(), this.clockOutIcon.getDrawable(), R.color.clocked_in_active);
                this.actionButton.setVisibility(View.VISIBLE);
            } else {
                DrawableTintUtils.tintDrawable(this.itemView.getContext(), this.clockOutIcon.getDrawable(), R.color.clock_out_icon);
                this.actionButton.setVisibility(View.GONE);
            }
        }
    }

    public void bindName(Project projectEntity) {
        // A null project and a project with a null or empty name both fall back to the
        // unknown_project string.
        if (projectEntity == null || TextUtils.isEmpty(projectEntity.getName())) {
            this.nameView.setText(R.string.unknown_project);
        } else {
            this.nameView.setText(projectEntity.getName());
        }
    }

    public void bindSubtitle(ClockSession clockSession) {
        // The session is stored before the null check, so binding null makes both timer callbacks
        // skip their updates from then on.
        this.boundItem = clockSession;
        if (clockSession != null) {
            if (clockSession.isClockedIn()) {
                this.statusView.setText(DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), clockSession.getElapsedMillis()));
                // The status shows the elapsed time, and the inherited timer starts from that same
                // elapsed value so later ticks continue from it. A finished session instead shows
                // worked time and stops the timer.
                this.startFrom(clockSession.getElapsedMillis());
            } else {
                this.statusView.setText(DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), clockSession.getWorkedMillis()));
                this.stopTimer();
            }
        }
    }

    @Override
    protected void onMinuteChanged() {
        // Reads the stored session rather than taking a parameter, so it always reflects whatever
        // bindSubtitle last bound.
        ClockSession clockSession = this.boundItem;
        if (clockSession != null && clockSession.isClockedIn()) {
            this.statusView.setText(DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), this.boundItem.getElapsedMillis()));
        }
    }

    @Override
    protected void updateAmount() {
        ClockSession clockSession = this.boundItem;
        if (clockSession != null && clockSession.isClockedIn()) {
            // Current time is reduced to whole minutes since the epoch, so the clock-out views are
            // rewritten at most once per minute. For example, calls at 12:00:10 and 12:00:50 fall
            // in the same minute, and only the first one rewrites.
            long currentMinute = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            if (this.lastMinute != currentMinute) {
                this.lastMinute = currentMinute;
                this.bindDateViews(this.clockOutDateView, this.clockOutTimeView, new Date());
            }
        }
    }
}
