/*
 * Fixed-length pay periods of `days` days, aligned to an anchor so every boundary falls on the
 * anchor's end of day plus a whole multiple of `days`. Each period runs from 1 ms after one
 * boundary through the next boundary, and next and previous shift the start by exactly `days` and
 * recompute the end.
 */
package app.timesheet.periods;

import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DayCountPeriod implements Period {

    private final Calendar start;
    private final Calendar end;
    private final Calendar anchor;
    /**
     * Must be at least 1, since computeStart divides by it.
     */
    private final int days;

    public DayCountPeriod(Calendar start, Calendar anchor, int days) {
        this.start = computeStart(start, anchor, days);
        this.end = computeEnd(this.start, days);
        this.anchor = anchor;
        this.days = days;
    }

    /**
     * Used by next and previous, which already hold aligned bounds and skip the alignment step.
     */
    DayCountPeriod(Calendar start, Calendar end, Calendar anchor, int days) {
        this.start = start;
        this.end = end;
        this.anchor = anchor;
        this.days = days;
    }

    private Calendar computeEnd(Calendar start, int days) {
        Calendar end = DateTimeUtils.copyCalendar(start);
        end.add(Calendar.DAY_OF_YEAR, days);
        // Subtracting 1 ms makes the end inclusive, so consecutive periods touch without
        // overlapping.
        end.add(Calendar.MILLISECOND, -1);
        return end;
    }

    private Calendar computeStart(Calendar start, Calendar anchor, int days) {
        long millis = start.getTime().getTime() - anchor.getTime().getTime();
        // Whole days between anchor and start, divided down to whole periods; e.g. days = 7 and a
        // start 9.5 days after the anchor gives 1.
        int periods = (int) TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS) / days;
        Calendar nextStart = DateTimeUtils.endOfDayCalendar(anchor);
        nextStart.add(Calendar.DAY_OF_YEAR, periods * days);
        // Example continued: the boundary is the end of the anchor day plus 7 days, the start lies
        // after it, so it moves to +14; stepping back 7 days and adding 1 ms starts the period at
        // the beginning of day 8 after the anchor day, ending at the end of day 14, which contains
        // the start.
        if (start.after(nextStart)) {
            nextStart.add(Calendar.DAY_OF_YEAR, days);
        }
        nextStart.add(Calendar.DAY_OF_YEAR, -days);
        nextStart.add(Calendar.MILLISECOND, 1);
        return nextStart;
    }

    /**
     * @return the end date
     */
    @Override
    public Date getEnd() {
        return end.getTime();
    }

    /**
     * @return the next period
     */
    @Override
    public Period next() {
        Calendar nextStart = DateTimeUtils.copyCalendar(start);
        nextStart.add(Calendar.DAY_OF_YEAR, days);
        Calendar nextEnd = computeEnd(nextStart, days);
        return new DayCountPeriod(nextStart, nextEnd, anchor, days);
    }

    /**
     * @return the previous period
     */
    @Override
    public Period previous() {
        Calendar nextStart = DateTimeUtils.copyCalendar(start);
        nextStart.add(Calendar.DAY_OF_YEAR, -days);
        Calendar nextEnd = computeEnd(nextStart, days);
        return new DayCountPeriod(nextStart, nextEnd, anchor, days);
    }

    /**
     * @return the start date
     */
    @Override
    public Date getStart() {
        return start.getTime();
    }

    @Override
    public String toString() {
        return DateTimeUtils.formatIso8601(getStart()) + "-" + DateTimeUtils.formatIso8601(getEnd());
    }
}
