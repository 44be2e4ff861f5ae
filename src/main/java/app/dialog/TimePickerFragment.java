package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.FragmentUtils;

import java.text.ParseException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Time picker to get the current value from the user.
 */
public class TimePickerFragment extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

  private static final Logger log = LoggerFactory.getLogger(TimePickerFragment.class);
  /**
   * Holds an ISO timestamp; when it is absent or unparsable, the picker starts at the current
   * time.
   */
  private static final String EXTRA_CURRENT_TIMESTAMP = "bareteam.extra.currentTimestamp";

  /**
   * Create a new instance of this fragment using the provided parameters.
   *
   * @param currentTimestamp The time to display, in ISO format.
   * @return A new instance of fragment {@code TimePickerFragment}.
   */
  public static TimePickerFragment newInstance(String currentTimestamp) {
    TimePickerFragment fragment = new TimePickerFragment();
    Bundle args = new Bundle();
    args.putString(EXTRA_CURRENT_TIMESTAMP, currentTimestamp);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The picker is built in 12-hour mode, but it is given and returns hours in the 0 to 23 range.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Start from the provided time, or the current time
    Calendar c = getInitialCalendar();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    // Create a new instance of TimePickerDialog and return it
    return new TimePickerDialog(getActivity(), this, hour, minute, false);
  }

  /**
   * Only hour and minute are replaced, so the date and seconds of the starting value are kept.
   * Example: start 09:15:42, user picks 14:05, result 14:05:42 on the same day.
   */
  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // Nothing is parsed or formatted when no listener exists.
    Listener l = findListener();
    if (l != null) {
      // Initialise initial calendar with set fields.
      Calendar c = getInitialCalendar();
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, minute);
      l.onTimeSelected(DateTimeUtils.formatIso8601(c.getTime()));
    }
  }

  /**
   * Builds a new Calendar on every call. Without a usable argument, onTimeSet uses the current day
   * at the moment of confirmation.
   */
  private Calendar getInitialCalendar() {
    final String currentValue = FragmentUtils.getArgumentsOrEmpty(this)
        .getString(EXTRA_CURRENT_TIMESTAMP);
    if (currentValue != null) {
      try {
        // Lets the compiler accept the ParseException handler below
        if (false) {
          throw (ParseException) null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimeUtils.parseIso8601(currentValue));
        return c;
      } catch (ParseException pe) {
        log.warn("Failed to parse value.", pe);
      }
    }
    // Return default
    return Calendar.getInstance();
  }

  /**
   * The activity is checked before the target fragment, the reverse of the other dialogs here.
   */
  private Listener findListener() {
    if (getActivity() instanceof Listener) {
      return (Listener) getActivity();
    }
    if (getTargetFragment() instanceof Listener) {
      return (Listener) getTargetFragment();
    }
    return null;
  }

  /**
   * Informs the data object fragment when a result is selected.
   */
  public interface Listener {
    /**
     * Called when the user sets a new time.
     *
     * @param timeSelected Timestamp of the selected time
     */
    void onTimeSelected(String timeSelected);
  }
}
