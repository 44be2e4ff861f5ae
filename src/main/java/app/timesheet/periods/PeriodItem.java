/*
 * Wraps a Period as the value stored in PayrollPeriods, exposing its start and end for sorting and
 * refresh checks.
 */
package app.timesheet.periods;

import java.util.Date;

public class PeriodItem {

    private final Period period;

    public PeriodItem(Period period) {
        this.period = period;
    }

    public Date getEnd() {
        return period.getEnd();
    }

    public Period getPeriod() {
        return period;
    }

    public Date getStart() {
        return period.getStart();
    }
}
