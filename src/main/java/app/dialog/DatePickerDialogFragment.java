/*
 * Shows a date picker seeded from an ISO 8601 timestamp argument, optionally bounded by minimum
 * and maximum timestamps, and returns the chosen date as an ISO 8601 string. All three timestamps
 * travel as strings in the arguments bundle and are parsed on demand by parseTimestampArg. A
 * missing or unparseable timestamp is treated as absent. On selection, the chosen date is applied
 * onto the initial calendar, formatted, and passed to the activity or else the target fragment.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.FragmentUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatePickerDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final Logger LOG = LoggerFactory.getLogger(DatePickerDialogFragment.class);

    public interface ClockInDialogListener {
        void onDateSelected(String date);
    }

    /**
     * Unlike the other dialogs' lookups, this one checks the activity before the target fragment.
     * An activity implementing the interface therefore receives the result even when a target
     * fragment is set.
     */
    private ClockInDialogListener getListener() {
        if (getActivity() instanceof ClockInDialogListener) {
            return (ClockInDialogListener) getActivity();
        }
        else if (getTargetFragment() instanceof ClockInDialogListener) {
            return (ClockInDialogListener) getTargetFragment();
        }
        else {
            return null;
        }
    }

    /**
     * Passes null as the minimum, so the picker gets no lower bound.
     */
    public static DatePickerDialogFragment newInstance(String currentTimestamp, String maxTimestamp) {
        return newInstanceWithRange(currentTimestamp, null, maxTimestamp);
    }

    public static DatePickerDialogFragment newInstanceWithRange(String currentTimestamp, String minTimestamp, String maxTimestamp) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.currentTimestamp", currentTimestamp);
        args.putString("bareteam.extra.minTimestamp", minTimestamp);
        args.putString("bareteam.extra.maxTimestamp", maxTimestamp);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the current device time when the current-timestamp argument is missing or
     * fails to parse.
     */
    private Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();

        Date date = parseTimestampArg("bareteam.extra.currentTimestamp");
        if (date != null) {
            calendar.setTime(date);
        }

        return calendar;
    }

    /**
     * Returns null both for a missing argument and for a parse failure. The failure is only
     * logged, so callers cannot tell the two cases apart.
     */
    private Date parseTimestampArg(String argument) {
        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);
        String timestamp = args.getString(argument);
        if (timestamp != null) {
            try {
                return DateTimeUtils.parseIso8601(timestamp);
            }
            catch (ParseException e) {
                LOG.warn("Failed to parse value.", e);
            }
        }

        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar calendar = getCurrentCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month, so
        // the value is passed through unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, year, month, day);

        // Each bound is optional and is applied as epoch milliseconds.
        Date minTime = parseTimestampArg("bareteam.extra.minTimestamp");
        if (minTime != null) {
            dialog.getDatePicker().setMinDate(minTime.getTime());
        }

        Date maxTime = parseTimestampArg("bareteam.extra.maxTimestamp");
        if (maxTime != null) {
            dialog.getDatePicker().setMaxDate(maxTime.getTime());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ClockInDialogListener listener = getListener();
        if (listener != null) {
            // The initial calendar is rebuilt so the time of day from the current timestamp
            // survives, because set(year, month, day) changes only the date fields. For example, a
            // current value of 14:30 on 3 May, with 10 June picked, yields 10 June at 14:30.
            Calendar currentCalendar = getCurrentCalendar();
            currentCalendar.set(year, month, day);

            String date = DateTimeUtils.formatIso8601(currentCalendar.getTime());
            listener.onDateSelected(date);
        }
    }
}
