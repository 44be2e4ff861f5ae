/*
 * Pages the boolean flags stored under a user's public active-timesheets node.
 */
package app.timesheet.periods;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;

public class TimesheetBooleanFlag extends FirebasePagingArray
{
    public TimesheetBooleanFlag(DatabasePaths dataSource, String userKey)
    {
        super(dataSource.publicUserActiveTimesheets(userKey).ref(), true, Boolean.class);
    }
}
