/*
 * Lists the public users, wrapping each in a UserTimesheetController that carries that user's
 * timesheets for the given date range. Incoming user data is merged into the existing controller,
 * and a controller that is released stops listening. Items are filtered on deletion state and
 * timesheet content, and the signed-in user is kept first. Readiness waits for every loaded
 * controller's timesheets, and getTotalDuration sums their totals.
 */
package app.timesheet.periods;

import com.allator.probuild.app.data.users.UserData;
import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;

import android.text.TextUtils;

import java.util.Date;
import java.util.Map;

public class UserTimesheetList extends FirebasePagingArray {
    private final User user;
    private final DatabasePaths query;
    private final Date startDate;
    private final Date endDate;
    private final AppSettings host;
    /**
     * Once true, it stays true, so isReady no longer rechecks the controllers.
     */
    private boolean loaded;

    public UserTimesheetList(AppSettings host, User user, DatabasePaths query, Date startDate, Date endDate) {
        super(query.publicUsers().ref(), UserTimesheetController.class);
        this.host = host;
        this.user = user;
        this.query = query;
        this.startDate = startDate;
        this.endDate = endDate;
    }    

    @Override 
    protected Object mergeValue(String key, Object oldValue, Object args) {
        return updateUserData(key, (UserTimesheetController) oldValue, args);
    }

    @Override 
    protected boolean acceptItem(int index, String key, Object value) {
        UserTimesheetController user = (UserTimesheetController) value;
        return filterItem(index, key, user);
    }

    @Override  
    public boolean isReady() {
        // Ready needs the user list loaded and every controller whose timesheets exist to report
        // ready; controllers with null timesheets do not block.
        if(!loaded) {
            if(super.isReady()) {
                for(int i = 0; i < getCount(); i++) {
                    UserTimesheetController user = (UserTimesheetController) getItemAt(i);
                    if(user.getTimesheets() != null) {                        
                        if(!user.getTimesheets().isReady()) {
                            return false;
                        }
                    }
                }
                loaded = true;
            } else {
                return false;
            }
        }
        return true;
    }   

    @Override 
    protected UserTimesheetController createValue(String key, Object value) {
        // Assumes every value is a Map of user data.
        UserData userData = (UserData) JsonUtils.fromMap((Map) value, UserData.class);
        return new UserTimesheetController(host, this, user, query, key, userData, startDate, endDate);
    }

    protected void refreshUser(String key, UserTimesheetController oldValue) {
        oldValue.stopListening();
    }    

    /**
     * Adds each ready controller's getTotalMinutes, which is in milliseconds. Returns 0 while the
     * list is not ready, and skips controllers whose timesheets are absent or still loading.
     */
    public long getTotalDuration() {
        Long totalDuration = 0L;
        if(isReady()) {
            for(int i = 0; i < getCount(); i++) {
                UserTimesheetController controller = (UserTimesheetController) getItemAt(i);
                if(controller.getTimesheets() != null && controller.getTimesheets().isReady()) {
                    totalDuration += controller.getTimesheets().getTotalMinutes();
                }
            }
        }
        return totalDuration;
    }

    protected boolean filterItem(int i, String key, UserTimesheetController user) {
        // Users not marked deleted always pass. Deleted users pass only when their timesheets have
        // loaded with at least one row. The base acceptItem must also accept.
        boolean alwaysShown = !user.getUserStore().isDeleted();
        boolean hasTimesheet = user.getTimesheets() != null && user.getTimesheets().isReady() && user.getTimesheets().getCount() > 0;
        return (alwaysShown || hasTimesheet) && super.acceptItem(i, key, user);
    }

    protected UserTimesheetController updateUserData(String key, UserTimesheetController oldValue, Object args) {
        // Updates the controller in place, so its timesheet list is kept.
        oldValue.updateUserData((UserData)JsonUtils.fromMap((Map) args, UserData.class));
        return oldValue;
    }

    @Override
    public int compareNonNull(KeyedSnapshot a, KeyedSnapshot b) {
        KeyedSnapshot snapshot = a;
        String key = snapshot.getKey();
        if(TextUtils.equals(user.getUserKey(), key)) {
            return -1;
        }
        KeyedSnapshot otherSnapshot = b;
        String otherKey = otherSnapshot.getKey();
        if(TextUtils.equals(user.getUserKey(), otherKey)) {
            return 1;
        }

        UserTimesheetController item = (UserTimesheetController) a.getValue();
        UserTimesheetController otherItem = (UserTimesheetController) b.getValue();

        return item.getUserStore().compare(otherItem.getUserStore());
    }

    @Override  
    protected void releaseValue(String key, Object value) {
        refreshUser(key, (UserTimesheetController) value);
    }

    // the signed-in user is kept at the top of the list
    @Override
    protected int findIndex(KeyedSnapshot snapshot) {
        String userKey = snapshot.getKey();
        if(TextUtils.equals(user.getUserKey(), userKey)) {
            // Returns 0 only when the signed-in user already sits at index 0, and -1 otherwise.
            if(getCount() > 0 && TextUtils.equals(user.getUserKey(), getKeyAt(0))) {
                return 0;
            }
            return -1;
        } else {
            return super.findIndex(snapshot);
        }
    }
}
