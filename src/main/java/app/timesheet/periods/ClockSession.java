/*
 * Parses a timesheet's clock-in and clock-out strings once into Dates and derives durations from
 * them. A missing timesheet or an unparseable string leaves that Date null, and the null pattern
 * decides the state: clock-in alone means clocked in, both set means complete, and no clock-in
 * means neither.
 */
package app.timesheet.periods;

import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.util.DateTimeUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Clock in / clock out session info for a timesheet.
 */
public class ClockSession {

    private final Date clockIn;
    private final Date clockOut;
    private final String key;
    private final Timesheet timesheet;

    public ClockSession(String key, Timesheet timesheet) {
        this.key = key;
        this.timesheet = timesheet;
        this.clockIn = timesheet != null ? parseDate(timesheet.getClockedInAt()) : null;
        this.clockOut = timesheet != null ? parseDate(timesheet.getClockedOutAt()) : null;
    }

    private Date parseDate(String dateString) {
        try {
            return DateTimeUtils.parseIso8601(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getClockIn() { return clockIn; }
    public Date getClockOut() { return clockOut; }

    public long getElapsedMillis() {
        // Measured against the current time on every call, so the value grows while clocked in and
        // is 0 once clocked out.
        return isClockedIn() ? DateTimeUtils.diffIn(new Date(), clockIn, TimeUnit.MILLISECONDS) : 0L;
    }

    public long getElapsedMinutes() {
        return isClockedIn() ? DateTimeUtils.diffIn(new Date(), clockIn, TimeUnit.MINUTES) : 0L;
    }

    public String getKey() {
        return key;
    }

    public Timesheet getTimesheet() {
        return timesheet;
    }

    public long getWorkedMillis() {
        // Only complete sessions count; an open session reports 0 here and its running time
        // through getElapsedMillis.
        return isComplete() ? DateTimeUtils.diffIn(clockOut, clockIn, TimeUnit.MILLISECONDS) : 0L;
    }

    public boolean isClockedIn() {
        return clockIn != null && clockOut == null;
    }

    public boolean isComplete() {
        return clockIn != null && clockOut != null;
    }
}
