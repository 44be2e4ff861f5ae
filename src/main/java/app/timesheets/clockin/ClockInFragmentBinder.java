/*
 * Declares one method through which a ClockInFragment is handed over for injection.
 */
package app.timesheets.clockin;

import com.allator.probuild.app.timesheets.ui.ClockInFragment;

public interface ClockInFragmentBinder {
    void injectClockInFragment(ClockInFragment clockInFragment);
}
