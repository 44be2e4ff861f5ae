/*
 * Builds a sorted list with one entry per calendar day, from the midnight of the start date up to,
 * but not including, the end date or the current moment, whichever comes first. Entries are keyed
 * by the formatted day and ordered by their Date values. Subclasses tailor the list through the
 * transformDate, isDayAvailable and onDayChanged hooks.
 */
package app.timesheet.periods;

import app.listeners.KeyedSnapshot;
import app.listeners.SortedItemList;

import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class DateRangeList extends SortedItemList
{
    /**
     * Only the day of startDate matters, because populateDays drops its time of day.
     */
    private final Date startDate;
    private final Date endDate;

    public DateRangeList(Date startDate, Date endDate)
    {
        super(true);
        this.startDate = startDate;
        this.endDate = endDate;

        // The list is filled once here and is not extended later as days pass.
        populateDays();
    }

    private void populateDays()
    {
        // Captured once so every iteration compares against the same moment; days that start after
        // now are left out.
        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Truncating to midnight makes each entry the start of its day: a 14:30 start on the 3rd
        // with an end of the 6th at 00:00 yields the 3rd, 4th and 5th.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        while (calendar.getTime().before(endDate) && calendar.getTime().before(today))
        {
            String key = DateTimeUtils.formatDayDate(AppContext.requireInstance(), calendar.getTime());

            putItem(key, calendar.getTime(), null);
            // Calendar is lenient by default, so stepping past the last day of a year rolls over
            // into January of the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }
    }

    @Override
    protected Object mergeValue(String key, Object current, Object snapshot)
    {
        return transformDate(key, (Date) current, snapshot);
    }

    protected Date transformDate(String key, Date current, Object snapshot)
    {
        // The snapshot itself becomes the new date.
        return (Date) snapshot;
    }

    @Override
    protected boolean acceptItem(int position, String key, Object value)
    {
        // Acceptance goes to isDayAvailable, which accepts every day unless a subclass overrides
        // it.
        return isDayAvailable(position, key, (Date) value);
    }

    @Override
    protected Date createValue(String key, Object snapshot)
    {
        return (Date) snapshot;
    }

    protected boolean isDayAvailable(int position, String key, Date value)
    {
        return true;
    }

    @Override
    public int compareNonNull(KeyedSnapshot item1, KeyedSnapshot item2)
    {
        // Orders entries chronologically by their Date values, not by the text of their keys.
        return ((Date) item1.getValue()).compareTo((Date) item2.getValue());
    }

    protected void onDayChanged(String key, Date date)
    {
    }

    @Override
    protected void releaseValue(String key, Object value)
    {
        // Each released value is passed to the onDayChanged hook along with its key.
        onDayChanged(key, (Date) value);
    }
}
