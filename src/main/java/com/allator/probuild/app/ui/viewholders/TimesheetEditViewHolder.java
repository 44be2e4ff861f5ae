/*
 * Shows one timesheet entry for editing in a list row: start and end date and time, a total
 * duration, a project label and a clock-out button. Callers fill the row through bindTimesheet,
 * bindEntry, setProjectName and setJobFieldsEnabled. bindTimesheet stores the entry that the
 * updateTotalTime and updateClock overrides read, so those do nothing until a clocked-in entry is
 * bound. TimesheetEditViewHolder_ViewBinding routes taps on the pins, date and time fields and
 * buttons to the on...Pressed methods, and each of these makes one DataChangeListener call.
 */
package com.allator.probuild.app.ui.viewholders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.DurationFormatter;

import timesheets.TimesheetEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import listeners.DataChangeListener;

public class TimesheetEditViewHolder extends BaseViewHolder {

    private final DataChangeListener actions;
    /**
     * Both formats use the device locale, so month names and the AM/PM marker follow the user's
     * language settings.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private final DateFormat timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
    private final TextView jobTotalLabel;
    private final TextView jobStartDay;
    private final TextView jobStartTime;
    private final ImageView jobEndPin;
    private final TextView jobEndDay;
    private final TextView jobEndTime;
    private final TextView jobTotalTime;
    private final Button clockOutButton;
    private TimesheetEntry entry;
    /**
     * Minutes since the epoch at the last end-time redraw. It starts at 0, so the first
     * updateClock call for a clocked-in entry always redraws.
     */
    private long lastClockMinute;

    private TimesheetEditViewHolder(View view, DataChangeListener actions) {
        super(view);
        this.actions = actions;
        jobTotalLabel = (TextView) view.findViewById(R.ViewIds.job_total_label);
        jobTotalTime = (TextView) view.findViewById(R.ViewIds.job_time_total);
        jobStartDay = (TextView) view.findViewById(R.ViewIds.job_start_day);
        jobStartTime = (TextView) view.findViewById(R.ViewIds.job_start_time);
        jobEndPin = (ImageView) view.findViewById(R.ViewIds.job_end_pin);
        jobEndDay = (TextView) view.findViewById(R.ViewIds.job_end_day);
        jobEndTime = (TextView) view.findViewById(R.ViewIds.job_end_time);
        clockOutButton = (Button) view.findViewById(R.ViewIds.clock_out_button);

        // The start pin is tinted once here and not kept as a field. The end pin gets its
        // clocked-out tint now, and bindEntry retints it.
        ImageView jobStartPin = (ImageView) view.findViewById(R.ViewIds.job_start_pin);
        DrawableTintHelper.tint(view.getContext(), jobStartPin.getDrawable(), R.color.timesheet_clocked_in);
        DrawableTintHelper.tint(view.getContext(), jobEndPin.getDrawable(), R.color.timesheet_clocked_out);
        ButterKnife.bind(this, view);
    }

    public static TimesheetEditViewHolder create(ViewGroup parent, DataChangeListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_item_timesheet_edit, parent, false);
        return new TimesheetEditViewHolder(view, listener);
    }

    /**
     * A null date clears both texts and hides the time view with GONE so it takes no space, while
     * the date view stays in the layout, empty.
     */
    private void setDateAndTime(TextView dateView, TextView timeView, Date date) {
        if (date != null) {
            dateView.setText(dateFormat.format(date));
            timeView.setText(timeFormat.format(date));
            timeView.setVisibility(View.VISIBLE);
        } else {
            dateView.setText(null);
            timeView.setText(null);
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateTotalTime() {
        // Only a clocked-in entry has a growing elapsed time; for a finished entry, the total
        // written by bindTimesheet stays as it is.
        if (this.entry != null && entry.isClockedIn()) {
            jobTotalTime.setText(DurationFormatter.format(itemView.getContext(), this.entry.getElapsed()));
        }
    }

    @Override
    protected void updateClock() {
        if (this.entry != null && entry.isClockedIn()) {
            // Whole minutes since the epoch, truncated: 125,000 ms gives 2. Calls within the same
            // minute are skipped, so the end field, which shows "now" while clocked in, is redrawn
            // at most once per minute.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            if (lastClockMinute != minutes) {
                lastClockMinute = minutes;
                setDateAndTime(jobEndDay, jobEndTime, new Date());
            }
        }
    }

    public void setJobFieldsEnabled(TimesheetEntry edit, boolean enabled) {
        // A null edit counts as having no location. The end fields are then disabled even when
        // enabled is true, while the start fields follow enabled alone.
        boolean hasLocation = edit != null && edit.hasLocation();

        jobStartDay.setEnabled(enabled);
        jobStartTime.setEnabled(enabled);
        jobEndDay.setEnabled(enabled && hasLocation);
        jobEndTime.setEnabled(enabled && hasLocation);
    }

    public void bindEntry(TimesheetEntry edit) {
        if (edit != null) {
            setDateAndTime(jobStartDay, jobStartTime, edit.getStart());
            // An entry with no end yet shows the current moment as its end, and updateClock keeps
            // advancing it while the entry is clocked in.
            setDateAndTime(jobEndDay, jobEndTime, edit.getEnd() != null
                    ? edit.getEnd()
                    : new Date());

            // A green end pin and a visible clock-out button mark a running entry. Otherwise the
            // pin returns to the clocked-out tint, and the button is hidden. A null edit leaves
            // all fields as they were.
            if (edit.isClockedIn()) {
                DrawableTintHelper.tint(itemView.getContext(), jobEndPin.getDrawable(), R.color.timesheet_green);
                clockOutButton.setVisibility(View.VISIBLE);
            } else {
                DrawableTintHelper.tint(itemView.getContext(), jobEndPin.getDrawable(), R.color.timesheet_clocked_out);
                clockOutButton.setVisibility(View.GONE);
            }
        }
    }

    public void setProjectName(Project project) {
        // Falls back to the generic job total label when there is no project or its name is null
        // or empty.
        if (project != null && !TextUtils.isEmpty(project.getName())) {
            jobTotalLabel.setText(project.getName());
        } else {
            jobTotalLabel.setText(R.string.timesheet_job_total_label);
        }
    }

    @OnClick
    public void onChangeProjectButtonPressed() {
        actions.changeProject();
    }

    @OnClick
    public void onClockOutButtonPressed() {
        actions.clockOut();
    }

    @OnClick
    public void onJobEndDayPressed() {
        actions.editJobEndDay();
    }

    @OnClick
    public void onJobEndPinPressed() {
        actions.toggleJobEndPin();
    }

    @OnClick
    public void onJobEndTimePressed() {
        actions.editJobEndTime();
    }

    @OnClick
    public void onJobStartDayPressed() {
        actions.editJobStartDay();
    }

    @OnClick
    public void onJobStartPinPressed() {
        actions.toggleJobStartPin();
    }

    @OnClick
    public void onJobStartTimePressed() {
        actions.editJobStartTime();
    }

    public void bindTimesheet(TimesheetEntry timesheet) {
        // Stored before the null check, so passing null also stops updateTotalTime and updateClock
        // from writing, though the texts already shown are left unchanged.
        this.entry = timesheet;
        if (timesheet != null) {
            // A running entry shows its elapsed time and starts the clock from that value; a
            // finished entry shows its total and stops the clock.
            if (timesheet.isClockedIn()) {
                jobTotalTime.setText(DurationFormatter.format(itemView.getContext(), timesheet.getElapsed()));
                startClock(timesheet.getElapsed());
            } else {
                jobTotalTime.setText(DurationFormatter.format(itemView.getContext(), timesheet.getTotal()));
                stopClock();
            }
        }
    }
}
