/*
 * Shows one date row in a RecyclerView list: a divider, a day label and a duration value. create
 * inflates the row layout and the constructor looks up the three views once. bind sets the divider
 * and label from a TimesheetDay, while bindDuration sets the value text on its own, so the
 * duration can be updated without rebinding the date.
 */
package app.chat.viewholder;

import app.timesheet.periods.TimesheetDay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DurationFormatUtils;

import java.util.Date;

public class DateRowViewHolder extends RecyclerView.ViewHolder {
    private final View divider;
    private final TextView labelView;
    private final TextView valueView;

    private DateRowViewHolder(View view) {
        super(view);
        this.divider = view.findViewById(R.id.date_divider);
        this.labelView = view.findViewById(R.id.date_label);
        this.valueView = view.findViewById(R.id.date_value);
    }

    /**
     * When DateTimeUtils.isSameDay returns true for the date, the formatted day is inserted into
     * the today_x string resource; otherwise the plain formatted day is returned.
     */
    private String formatDate(Date date) {
        if (DateTimeUtils.isSameDay(this.itemView.getContext(), date)) {
            return this.itemView.getContext().getString(R.string.today_x, new Object[]{DateTimeUtils.formatDayDate(this.itemView.getContext(), date)});
        }
        return DateTimeUtils.formatDayDate(this.itemView.getContext(), date);
    }

    public static DateRowViewHolder create(ViewGroup viewGroup) {
        return new DateRowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_date_row, viewGroup, false));
    }

    public void bind(TimesheetDay timesheetDay, boolean isFirst) {
        // The divider is hidden on the first row.
        this.divider.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        // A null day clears the label, so a reused holder does not keep the text of the row it
        // showed before.
        this.labelView.setText(timesheetDay != null ? this.formatDate(timesheetDay.getDate()) : null);
    }

    public void bindDuration(long duration) {
        // Any negative duration clears the value text. Zero still goes through formatHoursMinutes,
        // so 0 shows a formatted zero duration rather than a blank.
        this.valueView.setText(duration >= 0L ? DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), duration) : null);
    }
}
