/*
 * Monthly pay periods that close at the end of a configured day of the month, clamped to the
 * month's length. Given any instant, the constructor finds the period containing it: the end is
 * the next closing at or after it, and the start is 1 ms after the closing before. next and
 * previous build a new period from an instant just outside the current bounds.
 */
package app.timesheet.periods;

import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Period for monthly payrolls.
 */
public class MonthlyPeriod implements Period {

    private final Calendar start;
    private final Calendar end;
    private final int endDay;

    public MonthlyPeriod(Calendar start, int endDay) {
        this.start = computeStart(start, endDay);
        this.end = computeEnd(start, endDay);
        this.endDay = endDay;
    }

    private Calendar monthEnd(Calendar calendar, int endDay) {
        Calendar result = DateTimeUtils.copyCalendar(calendar);
        // Clamping lets an end day of 31 close on the 30th or on the last day of February.
        int date = Math.min(endDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        result.set(Calendar.DATE, date);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        // Moving to midnight of the following day and back 1 ms gives 23:59:59.999 of the closing
        // day.
        result.add(Calendar.DAY_OF_YEAR, 1);
        result.add(Calendar.MILLISECOND, -1);
        return result;
    }

    private Calendar computeEnd(Calendar calendar, int endDay) {
        Calendar end = monthEnd(calendar, endDay);
        // Past this month's closing, the period closes next month; e.g. end day 25 and the 28th
        // give an end on the 25th of the following month.
        if (calendar.compareTo(end) > 0) {
            end.add(Calendar.MONTH, 1);
            return monthEnd(end, endDay);
        }
        return end;
    }

    private Calendar computeStart(Calendar calendar, int endDay) {
        Calendar end = monthEnd(calendar, endDay);
        if (calendar.compareTo(end) > 0) {
            end.add(Calendar.MILLISECOND, 1);
            return end;
        }
        // Otherwise the start follows the previous month's closing; e.g. end day 25 and the 10th
        // give a start at midnight after the 25th of the previous month.
        end.add(Calendar.MONTH, -1);
        Calendar prevEnd = monthEnd(end, endDay);
        prevEnd.add(Calendar.MILLISECOND, 1);
        return prevEnd;
    }

    @Override
    public Date getEnd() {
        return end.getTime();
    }

    @Override
    public Period next() {
        Calendar nextStart = DateTimeUtils.copyCalendar(end);
        // One millisecond after the end is the first instant of the following period.
        nextStart.add(Calendar.MILLISECOND, 1);
        return new MonthlyPeriod(nextStart, endDay);
    }

    @Override
    public Period previous() {
        Calendar prevEnd = DateTimeUtils.copyCalendar(start);
        prevEnd.add(Calendar.MILLISECOND, -1);
        return new MonthlyPeriod(prevEnd, endDay);
    }

    @Override
    public Date getStart() {
        return start.getTime();
    }

    @Override
    public String toString() {
        return DateTimeUtils.formatIso8601(getStart()) + "-" + DateTimeUtils.formatIso8601(getEnd());
    }
}
