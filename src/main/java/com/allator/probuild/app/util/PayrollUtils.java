/*
 * Payroll helpers: label resources for pay periods, a JSON-based payroll equality check, and the
 * last weekly closing date as a Calendar in a given time zone.
 */
package com.allator.probuild.app.util;

import com.allator.probuild.R;
import com.allator.probuild.app.data.team.Payroll;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PayrollUtils {

    public static final int[] LABEL_RES_IDS = new int[]{
            R.string.payroll_lbl_weekly,
            R.string.payroll_lbl_biweekly,
            R.string.payroll_lbl_semimonthly,
            R.string.payroll_lbl_monthly,
            R.string.payroll_lbl_annual
    };
    private static final Logger LOG = LoggerFactory.getLogger(PayrollUtils.class);

    /**
     * Two payrolls match when their JSON forms through JsonUtils are identical, nulls included, so
     * two null payrolls also match.
     */
    public static boolean isSamePayroll(Payroll payroll1, Payroll payroll2) {
        return JsonUtils.toJson(payroll1).equals(JsonUtils.toJson(payroll2));
    }

    public static Calendar getLastWeeklyClosingDate(final String timezone, final String lastClosingDateStr) {
        if (lastClosingDateStr != null) {
            try {
                return DateTimeUtils.calendarForZone(timezone, DateTimeUtils.parseIso8601(lastClosingDateStr));
            } catch (ParseException e) {
                LOG.error("Failed to parse lastWeeklyClosingDate.", e);
            }
        }
        // A null or unparseable date falls back to the current moment minus one day in the given
        // zone, which keeps the current time of day.
        Calendar calendar = DateTimeUtils.calendarForZone(timezone, new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -1); // Assume last closing date is yesterday.
        return calendar;
    }
}
