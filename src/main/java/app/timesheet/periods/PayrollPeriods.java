/*
 * Keeps a sorted list of payroll periods that follows the team's payroll settings in Firebase.
 * Each team info snapshot is parsed, and when the timezone or payroll differ from the current
 * PayrollSchedule the list is rebuilt: first the current period, then earlier periods up to ten
 * items, then further earlier ones back to fromDate if one was given. A handler then re-checks on
 * a timer capped at two minutes and adds the next period once the item at index 0 has ended.
 * Registered PeriodListeners are told after each rebuild or addition, and close() drops them, the
 * database listener and the pending timer.
 */
package app.timesheet.periods;

import android.os.Handler;

import app.database2.DatabasePaths;
import app.listeners.KeyedSnapshot;
import app.listeners.SortedItemList;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.team.Payroll;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates payroll periods ranges.
 */
public class PayrollPeriods extends SortedItemList {

    private static final Logger LOG = LoggerFactory.getLogger(PayrollPeriods.class);

    /**
     * Set by the first snapshot and never reset, even when that snapshot holds no team info.
     */
    private boolean payrollLoaded;
    private TeamInfo teamInfo;
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    private final ValueEventListener teamInfoListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError e) {
            LOG.error("Failed to load payroll period from team info: " + e.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            teamInfo = JsonUtils.fromSnapshot(snapshot, TeamInfo.class);
            payrollLoaded = true;
            applyTeamInfo();
        }
    };
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * object.
     */
    private final Handler handler = new Handler();
    /**
     * Raw list of PeriodListener; addListener keeps duplicates out.
     */
    private final List listeners = new ArrayList();
    private final Date fromDate;
    private final DatabaseReference teamInfoReference;
    /**
     * Null until team info with a payroll arrives, and null again after team info without one.
     */
    private PayrollSchedule schedule;

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * The key is the ISO 8601 start and end concatenated, the same form indexOfRange looks up.
     */
    private String periodKey(Period period) {
        return rangeKey(period.getStart(), period.getEnd());
    }

    private String rangeKey(Date start, Date end) {
        return DateTimeUtils.formatIso8601(start) + DateTimeUtils.formatIso8601(end);
    }

    /**
     * Walks back from the item at the last index, adding `minimum` earlier periods; needs at least
     * one item present, and a zero or negative minimum adds nothing.
     */
    private void extendForward(int minimum) {
        PeriodItem lastItem = (PeriodItem) getValueAt(getCount() - 1);
        Period lastPeriod = lastItem.getPeriod();

        for (int i = 0; i < minimum; i++) {
            lastPeriod = lastPeriod.previous();
            putItem(periodKey(lastPeriod), lastPeriod, null);
        }
    }

    private void refresh() {
        Date now = new Date();
        PeriodItem firstItem = (PeriodItem) getValueAt(0);

        // Adds at most one period per run.
        if (now.after(firstItem.getEnd())) {
            Period nextPeriod = firstItem.getPeriod().next();
            putItem(periodKey(nextPeriod), nextPeriod, null);
            notifyListeners();
        }

        // Re-arms the timer on every run, so the check repeats until cancelRefresh is called.
        scheduleRefresh();
    }

    private void extendBackToStart() {
        if (fromDate != null) {
            PeriodItem lastItem = (PeriodItem) getValueAt(getCount() - 1);
            Period period = lastItem.getPeriod();

            // Stops at the first period whose start is at or before fromDate, so the list reaches
            // back to cover it.
            while (period.getStart().compareTo(fromDate) > 0) {
                period = period.previous();
                putItem(periodKey(period), period, null);
            }
        }
    }

    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ((PeriodListener)listeners.get(i)).onPeriodsChanged();
        }
    }

    private void scheduleRefresh() {
        // Removing any pending run first keeps only one refresh queued.
        cancelRefresh();
        PeriodItem closest = (PeriodItem)getValueAt(0);
        long duration = DateTimeUtils.diffIn(new Date(), closest.getEnd(), TimeUnit.MILLISECONDS) + 1;
        // Capped at 120000 ms, so a refresh runs at least every two minutes.
        duration = Math.min(duration, 120000L);
        handler.postDelayed(refreshTask, duration);
    }

    public PayrollPeriods(DatabasePaths dataSource) {
        this(dataSource, null);
    }

    public PayrollPeriods(DatabasePaths dataSource, Date fromDate) {
        super(true);
        this.fromDate = fromDate;
        teamInfoReference = dataSource.teamInfo().ref();
        // The listener fires with the current team info and then on every change, and each firing
        // may rebuild the list.
        teamInfoReference.addValueEventListener(teamInfoListener);
    }

    private void applyTeamInfo() {
        // Rebuilds only when no schedule exists yet or the timezone or payroll differ, so
        // unrelated team info changes keep the existing list and timer.
        if (payrollLoaded && teamInfo != null && (schedule == null || schedule.isChanged(teamInfo.getTimezone(), teamInfo.getPayroll()))) {
            clear();
            // A team without payroll settings leaves the list empty and stops the timer.
            schedule = teamInfo.getPayroll() != null ? new PayrollSchedule(teamInfo.getTimezone(), teamInfo.getPayroll()) : null;
            if (schedule != null) {
                Period currentPeriod = schedule.createCurrentPeriod();
                putItem(periodKey(currentPeriod), currentPeriod, null);
                // After clear() and one putItem the count is 1 here, so this adds nine earlier
                // periods.
                extendForward(10 - getCount());
                extendBackToStart();
            }
            notifyListeners();
            if (schedule != null) {
                scheduleRefresh();
            } else {
                cancelRefresh();
            }
        }
    }

    protected boolean acceptsItem(int i, String key, PeriodItem value) {
        return true;
    }

    /**
     * mergeValue routes here; the existing item is returned and the new value ignored.
     */
    protected PeriodItem mapItem(String key, PeriodItem periodItem, Object value) {
        return periodItem;
    }

    protected void onItemChanged(String key, PeriodItem value) { }

    public boolean isPayrollLoaded() { return payrollLoaded; }

    public void addListener(PeriodListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void close() {
        // Listeners are dropped so no callbacks follow, and the timer is cancelled so a queued
        // refresh does not run after close.
        super.close();
        listeners.clear();
        teamInfoReference.removeEventListener(teamInfoListener);
        cancelRefresh();
    }

    @Override
    public int compareNonNull(KeyedSnapshot itemA, KeyedSnapshot itemB) {
        PeriodItem a = (PeriodItem)itemA.getValue();
        PeriodItem b = (PeriodItem)itemB.getValue();
        // Orders items by period start.
        return a.getStart().compareTo(b.getStart());
    }

    public Payroll getPayroll() {
        // teamInfo stays null until a snapshot arrives, so check isPayrollLoaded first; the
        // payroll itself may still be null.
        return teamInfo.getPayroll();
    }

    public void preload() {
        // Adds five periods before the one at the last index.
        extendForward(5);
    }

    @Override
    protected void releaseValue(String key, Object value) {
        onItemChanged(key, (PeriodItem)value);
    }

    public void removeListener(PeriodListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    protected PeriodItem createValue(String key, Object value) {
        Period period = (Period) value;
        return new PeriodItem(period);
    }

    public int indexOfRange(Date start, Date end) {
        // Finds a period only by its exact start and end, as built by rangeKey.
        return indexOfKey(rangeKey(start, end));
    }

    public interface PeriodListener {
        void onPeriodsChanged();
    }

    @Override
    protected Object mergeValue(String key, Object oldValue, Object newValue) {
        return mapItem(key, (PeriodItem)oldValue, newValue);
    }

    @Override
    protected boolean acceptItem(int index, String key, Object value) {
        return acceptsItem(index, key, (PeriodItem)value);
    }
}
