/*
 * Turns a team's timezone and payroll settings into the Period containing a fixed instant, which
 * defaults to construction time. The payroll's period type chooses MonthlyPeriod,
 * SemiMonthlyPeriod or, for any other type, DayCountPeriod anchored on the last closing date, and
 * the day settings are clamped into valid ranges first. isChanged lets PayrollPeriods decide
 * whether a new schedule is needed.
 */
package app.timesheet.periods;

import android.text.TextUtils;

import com.allator.probuild.app.data.team.Payroll;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.PayrollUtils;
import com.allator.probuild.app.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the current payroll period from a team's payroll settings.
 */
public class PayrollSchedule {

    private final String timezone;
    private final Payroll payroll;
    private final Date startDate;

    public PayrollSchedule(String timezone, Payroll payroll) {
        // Captures the current time once, so createCurrentPeriod keeps returning the period for
        // that instant.
        this(timezone, new Date(), payroll);
    }

    public PayrollSchedule(String timezone, Date startDate, Payroll payroll) {
        this.timezone = timezone;
        this.payroll = payroll;
        this.startDate = startDate;
    }

    public Period createCurrentPeriod() {
        Calendar startDate = DateTimeUtils.calendarForZone(timezone, this.startDate);
        Period period;
        // Type names match case-insensitively.
        if (StringUtils.equalsIgnoreCase(payroll.getPeriodType(), "monthly")) {
            period = new MonthlyPeriod(startDate, getMonthlyEndDay());
        } else if (StringUtils.equalsIgnoreCase(payroll.getPeriodType(), "twiceAMonth")) {
            period = new SemiMonthlyPeriod(startDate, getFirstHalfEndDay(), getSecondHalfEndDay());
        } else {
            Calendar payDate = getLastClosedAt();
            period = new DayCountPeriod(startDate, payDate, getFrequency());
        }
        return period;
    }

    public Calendar getLastClosedAt() {
        return PayrollUtils.getLastWeeklyClosingDate(timezone, payroll.getLastPeriodClosedAt());
    }

    public int getMonthlyEndDay() {
        // 0 means unset and becomes 31; other values are clamped to 1..31, e.g. 40 gives 31.
        int day = payroll.getMonthlyEndDay() != 0 ? payroll.getMonthlyEndDay() : 31;
        return Math.min(Math.max(day, 1), 31);
    }

    public int getFrequency() {
        // Zero or negative frequencies become 1 day, which keeps DayCountPeriod's division valid.
        return Math.max(payroll.getPeriodFrequency(), 1);
    }

    public int getFirstHalfEndDay() {
        int day = payroll.getTwiceAMonthEndDay1() != 0 ? payroll.getTwiceAMonthEndDay1() : 15;
        // Unset becomes 15, and the first half must end between days 1 and 15; e.g. 20 gives 15.
        return Math.min(Math.max(day, 1), 15);
    }

    public int getSecondHalfEndDay() {
        int day = payroll.getTwiceAMonthEndDay2() != 0 ? payroll.getTwiceAMonthEndDay2() : 31;
        // Unset becomes 31 and the second half is kept within 16..31, so it falls after the first
        // half; e.g. 10 gives 16.
        return Math.min(Math.max(day, 16), 31);
    }

    public boolean isChanged(String timezone, Payroll payroll) {
        return !TextUtils.equals(timezone, this.timezone)
                || !PayrollUtils.isSamePayroll(payroll, this.payroll);
    }
}
