/*
 * Pages export entries whose "range" child equals the ISO 8601 start and end concatenated, keeping
 * only the last match, and holds one WorkflowSubscription per entry key. New entries get a
 * subscription, changed entries only have their ExportEntry replaced, and released entries are
 * unsubscribed so their workflow listener is removed.
 */
package app.timesheet.periods;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import com.allator.probuild.app.data.timesheets.ExportEntry;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Date;
import java.util.Map;

public class WorkflowsByRange extends FirebasePagingArray {

    private final String teamKey;
    private final DatabasePaths dataSource;

    public WorkflowsByRange(User user, DatabasePaths dataSource, Date start, Date end) {
        // The range string uses the same concatenated format as PayrollPeriods.rangeKey, so both
        // refer to a period by its exact bounds.
        super(
                dataSource.exports().ref()
                        .orderByChild("range")
                        .equalTo(DateTimeUtils.formatIso8601(start) + DateTimeUtils.formatIso8601(end))
                        .limitToLast(1),
                true,
                WorkflowSubscription.class
        );
        this.teamKey = user.getTeamKey();
        this.dataSource = dataSource;
    }

    @Override
    protected Object mergeValue(String key, Object oldValue, Object newValue) {
        // Keeps the existing subscription and its listener; only the entry data is refreshed.
        return updateEntry(key, (WorkflowSubscription)oldValue, newValue);
    }

    @Override
    protected WorkflowSubscription createValue(String key, Object value) {
        // Raw values arrive as maps and are converted to ExportEntry before the subscription is
        // made.
        ExportEntry entry = (ExportEntry) JsonUtils.fromMap((Map) value, ExportEntry.class);
        return new WorkflowSubscription(this, dataSource, key, entry);
    }

    protected void onEntryRemoved(String key, WorkflowSubscription value) {
        value.unsubscribe();
    }

    protected WorkflowSubscription updateEntry(String key, WorkflowSubscription value, Object entry) {
        ExportEntry export = (ExportEntry) JsonUtils.fromMap((Map) entry, ExportEntry.class);
        value.setEntry(export);
        return value;
    }

    @Override
    protected void releaseValue(String key, Object value) {
        // Each released value is unsubscribed here, so no listener outlives its entry.
        onEntryRemoved(key, (WorkflowSubscription)value);
    }
}
