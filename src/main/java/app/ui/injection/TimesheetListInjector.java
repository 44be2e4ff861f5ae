/*
 * Single-method contract taking a TimesheetListActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.TimesheetListActivity;

public interface TimesheetListInjector {
    public void injectTimesheetListActivity(TimesheetListActivity timesheetListActivity);
}
