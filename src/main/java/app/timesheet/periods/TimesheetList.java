/*
 * Groups one user's timesheet records, read in a clockedInAt range, into per-day TimesheetDay rows
 * kept in the same keyed list as the ActiveTimesheet entries. entryListener reacts to each insert,
 * change and removal by filing the entry under the day named by its label and by starting or
 * stopping live tracking. For clocked-in entries, a main-looper ticker posts a per-second change
 * and, when the elapsed minute count moves, a minute change for the entry and its day. A second
 * list of active timesheet flags is folded into isReady and drives activeTimesheetChanged
 * notifications. Totals add live elapsed milliseconds to stored durations rounded down to whole
 * minutes.
 */
package app.timesheet.periods;

import com.allator.probuild.app.data.timesheets.Timesheet;
import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.ItemChangeListener;
import app.listeners.KeyedSnapshot;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class TimesheetList extends FirebasePagingArray implements ItemChangeListener {
    
    private final User user;
    private final String userKey;
    /**
     * Maps each tracked clocked-in entry key to the elapsed minutes last reported. It starts at 0,
     * so the first minute notification comes once elapsed minutes is nonzero.
     */
    private final Map<String, Long> trackedStarts = new TreeMap<>();
    private final TimesheetBooleanFlag activeTimesheets;
    private final Date startDate;
    private final Date endDate;
    private final boolean showAll;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a ticker post is pending or running; scheduleTick checks it so the ticker is
     * never posted twice.
     */
    private boolean running;

    /**
     * Routes list events for ActiveTimesheet values into day grouping and tracking; events for
     * TimesheetDay rows fall through the instanceof checks.
     */
    private final ListUpdateCallback entryListener = new NoOpListUpdateCallback() {
        public void onEntryAdded(int index, String key, ListItem value) {
            if(value instanceof ActiveTimesheet) {
                addEntryToTimesheet((ActiveTimesheet) value);
                startTracking((ActiveTimesheet) value);
            }
        }

        public void onEntryChanged(int index, String key, ListItem value, Object args) {
            // Skips changes whose args is the durationSecondsChanged tag that refreshDurations
            // posts every second, so those ticks do not regroup the entry or touch tracking.
            if (value instanceof ActiveTimesheet && args != "durationSecondsChanged") {
                updateEntry((ActiveTimesheet) value);
                updateTracking((ActiveTimesheet) value);
            }
        }

        public void onEntryRemoved(int index, String key, ListItem value) {
            if(value instanceof ActiveTimesheet) {
                removeEntryFromTimesheet((ActiveTimesheet) value);
                stopTracking((ActiveTimesheet) value);
            }
        }

        // These generic callbacks cast to ListItem, so every value held by this list must be a
        // ListItem.
        @Override
        public void onInserted(int index, String key, Object value) {
            onEntryAdded(index, key, (ListItem)value);
        }
        

        @Override
        public void onChanged(int index, String key, Object value, Object args) {
            onEntryChanged(index, key, (ListItem)value, args);
        }

        @Override
        public void onRemoved(int index, String key, Object value) {
            onEntryRemoved(index, key, (ListItem)value);
        }
    };
    /**
     * Added, changed and removed flags are handled the same way, whatever the Boolean value.
     */
    private final ListUpdateCallback activeFlagListener = new NoOpListUpdateCallback() {
        public void onFlagAdded(int index, String key, Boolean value) {
            updateActiveTimesheet(key);
        }

        public void onFlagChanged(int index, String key, Boolean value, Object args) {
            updateActiveTimesheet(key);
        }

        public void onFlagRemoved(int index, String key, Boolean value) {
            updateActiveTimesheet(key);
        }

        @Override
        public void onInserted(int index, String key, Object value) {
            onFlagAdded(index, key, (Boolean)value);
        }

        @Override
        public void onChanged(int index, String key, Object value, Object args) {
            onFlagChanged(index, key, (Boolean)value, args);
        }

        @Override
        public void onRemoved(int index, String key, Object value) {
            onFlagRemoved(index, key, (Boolean)value);
        }
    };
    /**
     * isReady depends on the flag list too, so the flag list becoming ready re-notifies this
     * list's observers.
     */
    private final ReadyListener activeListener = this::notifyObservers;
    private final DatabasePaths host;

    /**
     * Notifies the flagged timesheet's row when it is loaded here. Otherwise it notifies the first
     * row, if any, so observers still hear that the active timesheet changed.
     */
    private void updateActiveTimesheet(String key) {
        if(getItem(key) != null) {
            notifyChanged(key, "activeTimesheetChanged");

        } else if (getCount() > 0){
            notifyChanged(getKeyAt(0), "activeTimesheetChanged");
        }
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms while running and any entry is tracked; otherwise it
            // clears running so the next scheduleTick posts it again.
            if(running && !trackedStarts.isEmpty()) {
                refreshDurations();
                handler.postDelayed(ticker, 1000);
            } else {
                running = false;
            }
        }
    };

    /**
     * For each tracked entry still in the list, compares its elapsed minutes with the last value
     * stored. For example, stored 2 and now 3 stores 3 and sends durationMinutesChanged to the
     * entry and to its owner day. A durationSecondsChanged goes to the entry on every tick.
     */
    private void refreshDurations() {
        for(String key : trackedStarts.keySet()) {
            ActiveTimesheet entry = (ActiveTimesheet) getItem(key);
            if(entry != null) {
                long lastMinutes = trackedStarts.get(key);
                long newMinutes = entry.getElapsedMinutes();
                if(lastMinutes != newMinutes) {
                    trackedStarts.put(key, newMinutes);
                    notifyChanged(key, "durationMinutesChanged");
                    notifyChanged(entry.getOwnerDayKey(), "durationMinutesChanged");
                }
                notifyChanged(key, "durationSecondsChanged");
            }
        }
    }

    private void stopTracking(ActiveTimesheet entry) {
        trackedStarts.remove(entry.getKey());
    }

    /**
     * An entry that stays clocked in keeps its stored minutes, so a data change does not force a
     * minute notification. Clocking out drops it, and the ticker stops once none are left.
     */
    private void updateTracking(ActiveTimesheet entry) {
        if(!entry.isClockedIn()) {
            trackedStarts.remove(entry.getKey());
        } else {
            if(!trackedStarts.containsKey(entry.getKey())) {
                trackedStarts.put(entry.getKey(), 0L);
            }
            scheduleTick();
        }
    }

    /**
     * Unlike updateTracking, this always resets stored minutes to 0 for a clocked-in entry.
     */
    private void startTracking(ActiveTimesheet entry) {
        if(entry.isClockedIn()) {
            trackedStarts.put(entry.getKey(), 0L);
            scheduleTick();
        }
    }

    /**
     * Expects the entry's ownerDayKey to name a day row in this list. The day row is removed once
     * its last entry leaves.
     */
    private void removeEntryFromTimesheet(ActiveTimesheet entry) {
        String oldTimesheetKey = entry.getOwnerDayKey();
        TimesheetDay timesheetDay = (TimesheetDay) getItem(oldTimesheetKey);
        timesheetDay.removeEntry(entry);
        if(timesheetDay.getEntries().isEmpty()) {
            removeByKey(oldTimesheetKey);
        }
    }

    private void addEntryToTimesheet(ActiveTimesheet entry) {
        // The entry's label is the day key, so entries with equal labels share one TimesheetDay.
        String newDateKey = entry.getLabel();
        TimesheetDay newTimesheet = (TimesheetDay) getItem(newDateKey);
        if(newTimesheet == null) {
            // A new day's date is the end of the day of the entry's clock-in.
            Date startedAt = DateTimeUtils.endOfDayDate(entry.getSession().getClockIn());
            newTimesheet = new TimesheetDay(newDateKey, startedAt);
            newTimesheet.putEntry(entry);
            // A new day joins the list with its first entry already inside. An existing day only
            // gets a minute-change notification.
            putItem(newDateKey, newTimesheet, null);
        } else {
            newTimesheet.putEntry(entry);
            notifyChanged(newDateKey, "durationMinutesChanged");
        }
    }

    private void updateEntry(ActiveTimesheet value) {
        String newDateKey = value.getLabel();
        String oldDateKey = value.getOwnerDayKey();
        // The same label just refreshes the stored duration. A different label moves the entry,
        // and removal runs first because it reads the old ownerDayKey before putEntry overwrites it.
        if(TextUtils.equals(newDateKey, oldDateKey)) {
            ((TimesheetDay)getItem(newDateKey)).putEntry(value);
            notifyChanged(newDateKey, "durationMinutesChanged");
        } else {
            removeEntryFromTimesheet(value);
            addEntryToTimesheet(value);
        }
    }

    /**
     * Selects timesheets whose clockedInAt child lies between the ISO-8601 strings of startDate
     * and endDate, inclusive, so stored values must use that same string format to order
     * correctly.
     */
    public TimesheetList(DatabasePaths query, User user, String userKey, Date startDate, Date endDate, boolean showAll) {
        super(query.timesheet(userKey).ref().orderByChild("clockedInAt").startAt(DateTimeUtils.formatIso8601(startDate)).endAt(DateTimeUtils.formatIso8601(endDate)), true, ListItem.class);
        this.host = query;
        this.user = user;
        this.userKey = userKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.showAll = showAll;
        this.activeTimesheets = new TimesheetBooleanFlag(query, userKey);
        this.activeTimesheets.addReadyListener(activeListener);
        this.activeTimesheets.addItemListener(activeFlagListener);
        addItemListener(entryListener);
    }

    private void scheduleTick() {
        if(!running) {
            // The first tick runs within one second. For example, at 12,345 ms uptime it waits 345
            // ms.
            long delay = SystemClock.elapsedRealtime() % 1000;
            handler.postDelayed(ticker, delay);
            running = true;
        }
    }

    /**
     * Returns milliseconds for the day row matching today, or 0 if there is none. For example,
     * 150,000 stored ms counts as 2 minutes, or 120,000 ms, plus the live elapsed ms.
     */
    public long getTotalMinutesToday() {
        TimesheetDay timesheet = getTimesheetForDate(new Date());
        if(timesheet != null) {
            long totalDuration = timesheet.getActiveDuration();
            long timeCapturedMinutes = TimeUnit.MILLISECONDS.toMinutes(timesheet.getDuration());
            totalDuration += timeCapturedMinutes * 60000;
            return totalDuration;
        }
        return 0L;
    }

    public Date getStartDate() {
        return startDate;
    }    

    @Override  
    protected Object mergeValue(String key, Object oldValue, Object args) {
        return parseEntry(key, (ListItem) oldValue, args);
    }

    public TimesheetDay getTimesheetForDate(Date date) {
        // Finds a day only when its key equals the ISO-8601 string of the date's end of day.
        String key = DateTimeUtils.formatIso8601(DateTimeUtils.endOfDayDate(date));
        return (TimesheetDay) getItem(key);
    }

    public boolean hasActiveTimesheet() {
        return isReady() && activeTimesheets.getCount() > 0;
    }    

    protected ListItem parseEntry(String key, ListItem userController, Object createArgs) {
        // Only Map data replaces the entry's timesheet; other args leave the item unchanged.
        if(createArgs instanceof Map) {
            Timesheet timesheet = (Timesheet) JsonUtils.fromMap((Map) createArgs, Timesheet.class);
            ((ActiveTimesheet) userController).setTimesheet(timesheet);
        }
        return userController;
    }

    @Override
    public void close() {
        // Clearing running makes an already posted tick stop instead of reposting.
        super.close();
        removeItemListener(entryListener);
        this.activeTimesheets.removeReadyListener(activeListener);
        this.activeTimesheets.removeItemListener(activeFlagListener);
        this.running = false;
    }    

    @Override 
    public int compareNonNull(KeyedSnapshot snapshot, KeyedSnapshot otherSnapshot) {
        ListItem entry = (ListItem) snapshot.getValue();
        ListItem otherEntry = (ListItem) otherSnapshot.getValue();
        return entry.compareBySortKey(otherEntry);
    }

    @Override  
    protected void releaseValue(String key, Object value) {
        refreshItem(key, (ListItem) value);
    }

    @Override
    protected ListItem createValue(String key, Object value) {
        // Raw Map data becomes a new ActiveTimesheet; any other value is taken as a ListItem
        // already, such as a TimesheetDay passed to putItem.
        if (value instanceof Map) {
            Timesheet timesheetData = (Timesheet) JsonUtils.fromMap((Map) value, Timesheet.class);
            return new ActiveTimesheet(this, host, user, userKey, key, timesheetData, showAll);
        } else {
            return (ListItem) value;
        }
    }

    protected void refreshItem(String key, ListItem oldValue) {
        oldValue.refresh();
    }

    @Override  
    public void onUpdate(String itemKey, Object payload) {
        notifyChanged(itemKey, payload);
    }    

    public Collection getActiveEntries() {
        // Returns an empty list until both lists are ready.
        return isReady() ? activeTimesheets.getKeys() : new ArrayList<>();
    }

    public Date getEndDate() {
        return endDate;
    }

    /** True when the list covers a period: both its start and end dates are set. */
    public boolean hasDateRange() {
        return startDate != null && endDate != null;
    }

    public String getActiveTimesheetKey() {
        // Uses the first key in the flag list; returns null before both lists are ready or when no
        // flag exists.
        return isReady() && activeTimesheets.getCount() > 0 ? (activeTimesheets.getKeyAt(0)) : null;
    }   
    
    public ActiveTimesheet getActiveEntry() {
        return (ActiveTimesheet) getItem(getActiveTimesheetKey());
    }

    /**
     * Returns milliseconds despite the name. Stored durations are summed across all days before
     * being rounded down, so 90,000 ms on one day and 90,000 ms on another count as 3 minutes, not
     * 2.
     */
    public long getTotalMinutes() {
        long totalMilliseconds = 0;
        long totalDuration = 0;

        for(int i = 0; i < getCount(); i++) {
            ListItem item = (ListItem) getItemAt(i);
            if(item instanceof TimesheetDay) {
                totalDuration += ((TimesheetDay)item).getActiveDuration();
                totalMilliseconds += ((TimesheetDay) item).getDuration();
            }
        }
        // stored durations count in whole minutes, running entries to the millisecond
        long timeCapturedMinutes = TimeUnit.MILLISECONDS.toMinutes(totalMilliseconds);
        totalDuration += timeCapturedMinutes * 60000;
        return totalDuration;
    }

    /**
     * Returns -1 when the key is missing or names an entry rather than a day; otherwise it uses
     * the same millisecond rule as getTotalMinutesToday.
     */
    public long getMinutesForKey(String timesheetDayKey) {
        ListItem timesheetDay = (ListItem) getItem(timesheetDayKey);
        if(timesheetDay instanceof TimesheetDay) {
            long totalDuration = ((TimesheetDay) timesheetDay).getActiveDuration();
            long timeCapturedMinutes = TimeUnit.MILLISECONDS.toMinutes(((TimesheetDay) timesheetDay).getDuration());
            totalDuration += timeCapturedMinutes * 60000;
            return totalDuration;
        } else {
            return -1L;
        }
    }

    @Override  
    public boolean isReady() {
        return super.isReady() && activeTimesheets.isReady();
    }    
}
