/*
 * Holds a team's payroll period settings as a plain bean with no logic: a period type string, for
 * which the PERIOD_ constants name three values, plus a frequency, the end-day numbers that go
 * with those types, when the last period was closed, and a timesheet document definition key.
 * Setters store values as given with no range checks, so an int field never set reads as 0. @Keep
 * stops code shrinking from removing or renaming the class or its members.
 */
package com.allator.probuild.app.data.team;

import androidx.annotation.Keep;

@Keep
public class Payroll {
    /**
     * Named values for periodType; setPeriodType accepts any string, so a value outside these
     * three is stored as is.
     */
    public static final String PERIOD_FIXED_LENGTH = "fixedLength";

    public static final String PERIOD_MONTHLY = "monthly";

    public static final String PERIOD_TWICE_A_MONTH = "twiceAMonth";

    /**
     * Kept as a string; nothing here parses it or checks its format.
     */
    private String lastPeriodClosedAt;
    private int monthlyEndDay;
    private int periodFrequency;
    private String periodType;
    private String timesheetDocumentDefinitionKey;
    /**
     * Neither end day is bounded to a day range or ordered against the other here.
     */
    private int twiceAMonthEndDay1;
    private int twiceAMonthEndDay2;

    public String getLastPeriodClosedAt() {
        return lastPeriodClosedAt;
    }

    public int getMonthlyEndDay() {
        return monthlyEndDay;
    }

    public int getPeriodFrequency() {
        return periodFrequency;
    }

    public String getPeriodType() {
        return periodType;
    }

    public String getTimesheetDocumentDefinitionKey() {
        return timesheetDocumentDefinitionKey;
    }

    public int getTwiceAMonthEndDay1() {
        return twiceAMonthEndDay1;
    }

    public int getTwiceAMonthEndDay2() {
        return twiceAMonthEndDay2;
    }

    public void setLastPeriodClosedAt(String lastPeriodClosedAt) {
        this.lastPeriodClosedAt = lastPeriodClosedAt;
    }

    public void setMonthlyEndDay(int monthlyEndDay) {
        this.monthlyEndDay = monthlyEndDay;
    }

    public void setPeriodFrequency(int periodFrequency) {
        this.periodFrequency = periodFrequency;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setTimesheetDocumentDefinitionKey(String timesheetDocumentDefinitionKey) {
        this.timesheetDocumentDefinitionKey = timesheetDocumentDefinitionKey;
    }

    public void setTwiceAMonthEndDay1(int twiceAMonthEndDay1) {
        this.twiceAMonthEndDay1 = twiceAMonthEndDay1;
    }

    public void setTwiceAMonthEndDay2(int twiceAMonthEndDay2) {
        this.twiceAMonthEndDay2 = twiceAMonthEndDay2;
    }
}
