/*
 * Pay periods that close twice a month, at the end of firstEndDay and of secondEndDay, each
 * clamped to the month's length. The constructor finds the half-month containing a given instant:
 * its end is the first closing at or after it, and its start is 1 ms after the closing before,
 * which may lie in the previous month. next and previous step 1 ms past the current bounds and
 * recompute.
 */
package app.timesheet.periods;

import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Period for payrolls closed twice a month.
 */
public class SemiMonthlyPeriod implements Period {

    private final Calendar start;
    private final Calendar end;
    private final int firstEndDay;
    private final int secondEndDay;

    public SemiMonthlyPeriod(Calendar start, int firstEndDay, int secondEndDay) {
        this.start = computeStart(start, firstEndDay, secondEndDay);
        this.end = computeEnd(start, firstEndDay, secondEndDay);
        this.firstEndDay = firstEndDay;
        this.secondEndDay = secondEndDay;
    }

    private Calendar halfMonthEnd(Calendar calendar, int endDay) {
        Calendar result = DateTimeUtils.copyCalendar(calendar);
        int date = Math.min(endDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        result.set(Calendar.DATE, date);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        result.add(Calendar.DAY_OF_YEAR, 1);
        result.add(Calendar.MILLISECOND, -1);
        return result;
    }

    private Calendar computeEnd(Calendar calendar, int firstEndDay, int secondEndDay) {
        Calendar end1 = halfMonthEnd(calendar, firstEndDay);
        Calendar end2 = halfMonthEnd(calendar, secondEndDay);
        if (calendar.compareTo(end2) > 0) {
            // After the second closing the period rolls into next month: jump to this month's last
            // day, step 1 ms into the next month's first day, and close at its first end day.
            end2.set(Calendar.DATE, end2.getActualMaximum(Calendar.DAY_OF_MONTH));
            end2.add(Calendar.MILLISECOND, 1);
            return halfMonthEnd(end2, firstEndDay);
        } else if (calendar.compareTo(end1) > 0) {
            return end2;
        } else {
            return end1;
        }
    }

    private Calendar computeStart(Calendar calendar, int firstEndDay, int secondEndDay) {
        Calendar end1 = halfMonthEnd(calendar, firstEndDay);
        Calendar end2 = halfMonthEnd(calendar, secondEndDay);
        if (calendar.compareTo(end2) > 0) {
            end2.add(Calendar.MILLISECOND, 1);
            return end2;
        } else if (calendar.compareTo(end1) > 0) {
            // Same example: the start is midnight after the 15th.
            end1.add(Calendar.MILLISECOND, 1);
            return end1;
        } else {
            // On or before the first closing, the start comes from the previous month: day 0 rolls
            // the lenient Calendar back to that month's last day, and 1 ms back stays on that day
            // before the second end day is applied.
            end1.set(Calendar.DAY_OF_MONTH, 0);
            end1.add(Calendar.MILLISECOND, -1);
            Calendar end3 = halfMonthEnd(end1, secondEndDay);
            // 1 ms past the previous month's second closing; e.g. end days 15 and 31 and the 10th
            // give a start at midnight on the 1st.
            end3.add(Calendar.MILLISECOND, 1);
            return end3;
        }
    }

    @Override
    public Date getEnd() {
        return end.getTime();
    }

    @Override
    public Period next() {
        Calendar nextStart = DateTimeUtils.copyCalendar(end);
        nextStart.add(Calendar.MILLISECOND, 1);
        return new SemiMonthlyPeriod(nextStart, firstEndDay, secondEndDay);
    }

    @Override
    public Period previous() {
        Calendar prevEnd = DateTimeUtils.copyCalendar(start);
        prevEnd.add(Calendar.MILLISECOND, -1);
        return new SemiMonthlyPeriod(prevEnd, firstEndDay, secondEndDay);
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
