package app.timesheet.periods;

import java.util.Date;

/**
 * Common interface for payroll periods.
 */
public interface Period {

    /**
     * In every implementation here the end is the last millisecond, one before the next period's
     * start.
     */
    Date getEnd();

    Period next();

    Period previous();

    Date getStart();
}
