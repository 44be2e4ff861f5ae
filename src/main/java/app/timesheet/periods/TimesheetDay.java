/*
 * Groups the timesheet entries of one day and keeps a running total of their stored durations.
 * Each putEntry first removes any earlier copy of the entry, then records its worked millis, so
 * the total always matches the durations map. Clocked-in entries are also kept in activeKeys, and
 * getActiveDuration adds their live elapsed time on top of that total.
 */
package app.timesheet.periods;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TimesheetDay extends ListItem {
    private final String key;
    private final Date date;
    /**
     * Insertion-ordered, so getFirstEntry returns the earliest entry put that is still present.
     */
    private final Map<String, ActiveTimesheet> entries = new LinkedHashMap<>();
    /**
     * Holds each entry's duration as it was when put, so removal subtracts exactly the amount that
     * was added even if the entry has changed since.
     */
    private final Map<String, Long> durations = new HashMap<>();
    /**
     * Set only when an entry is put; an entry that clocks out stays here until it is put again or
     * removed.
     */
    private final Set<String> activeKeys = new TreeSet<>();

    private long totalDuration;

    public TimesheetDay(String key, Date date) {
        this.key = key;
        this.date = date;
    }

    @Override
    public void refresh() {

    }

    @Override
    public String getKey() {
        return key;
    }


    @Override
    public LatLng getLocation() {
        return null;
    }

    @Override
    public float getAccuracy() {
        return 0F;
    }

    @Override
    public String getSortKey() {
        return key;
    }

    public long getDuration() {
        return totalDuration;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Sums live elapsed millis of the clocked-in entries only; stored durations come from
     * getDuration.
     */
    public long getActiveDuration() {
        long totalDuration = 0L;
        for(String key : activeKeys) {
            totalDuration += entries.get(key).getElapsedMillis();
        }
        return totalDuration;
    }

    public List<ActiveTimesheet> getEntries() {
        // Returns a new list each call, so callers can change it without touching the day.
        return new ArrayList<>(entries.values());
    }

    public ActiveTimesheet getFirstEntry() {
        return !entries.isEmpty() ? getEntries().get(0) : null;
    }

    public void removeEntry(ActiveTimesheet entry) {
        if(entries.containsKey(entry.getKey())) {
            // Clearing ownerDayKey drops the day key the entry records as its owner. Entries not in
            // this day are ignored.
            entry.setOwnerDayKey(null);
            totalDuration -= durations.remove(entry.getKey());
            entries.remove(entry.getKey());
            activeKeys.remove(entry.getKey());
        }
    }

    public void putEntry(ActiveTimesheet entry) {
        removeEntry(entry);
        long entryDuration = entry.getWorkedMillis();
        // TimesheetList reads this key back to find which day to remove the entry from or notify.
        entry.setOwnerDayKey(key);
        durations.put(entry.getKey(), entryDuration);
        totalDuration += entryDuration;
        entries.put(entry.getKey(), entry);
        // clocked-in entries keep counting live time on top of the stored duration
        if(entry.isClockedIn()) {
            activeKeys.add(entry.getKey());
        }
    }
}
