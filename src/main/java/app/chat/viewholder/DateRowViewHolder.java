package app.chat.viewholder;

import app.timesheet.periods.TimesheetDay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DurationFormatUtils;

import java.util.Date;

public class DateRowViewHolder extends RecyclerView.ViewHolder {
    private final View divider;
    private final TextView labelView;
    private final TextView valueView;

    private DateRowViewHolder(View view) {
        super(view);
        this.divider = view.findViewById(2131296574);
        this.labelView = (TextView)view.findViewById(2131296579);
        this.valueView = (TextView)view.findViewById(2131297326);
    }

    private String formatDate(Date date) {
        // When isSameDay holds, the formatted date is wrapped in an extra string resource.
        if (DateTimeUtils.isSameDay(this.itemView.getContext(), date)) {
            return this.itemView.getContext().getString(2131952532, new Object[]{DateTimeUtils.formatDayDate(this.itemView.getContext(), date)});
        }
        return DateTimeUtils.formatDayDate(this.itemView.getContext(), date);
    }

    public static DateRowViewHolder create(ViewGroup viewGroup) {
        return new DateRowViewHolder((ViewGroup)LayoutInflater.from(viewGroup.getContext()).inflate(2131493064, viewGroup, false));
    }

    public void bind(TimesheetDay timesheetDay, boolean bl) {
        // The divider is hidden when bl is true.
        this.divider.setVisibility(bl ? View.GONE : View.VISIBLE);
        // A null day clears the label.
        this.labelView.setText(timesheetDay != null ? this.formatDate(timesheetDay.getDate()) : null);
    }

    public void bindDuration(long l) {
        // A negative duration clears the value instead of being formatted; zero is still shown.
        this.valueView.setText(l >= 0L ? DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), l) : null);
    }
}
