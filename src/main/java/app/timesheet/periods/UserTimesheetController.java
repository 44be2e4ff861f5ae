/*
 * Pairs a UserListItem with a TimesheetList covering one user and date range, and turns list
 * events into updateValue calls on the shared view under the user's global key. Readiness sends an
 * "itemChanged" update together with an observer notification. Insertions, removals and two
 * specific change kinds send "timesheetChanged". stopListening detaches both listeners and must be
 * called before the controller is discarded.
 */
package app.timesheet.periods;

import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;

import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;

import java.util.Date;

public class UserTimesheetController
{
    private final UserTimesheetList view;
    private final UserListItem userStore;
    private final TimesheetList timesheets;

    private final ReadyListener itemChangedListener = new ReadyListener()
    {
        @Override
        public void onReady()
        {
            // The view is updated only once the whole list is ready, not on partial loads.
            if (timesheets.isReady())
            {
                view.notifyObservers();
                view.updateValue(userStore.getGlobalUserKey(), "itemChanged");
            }
        }
    };

    private final NoOpListUpdateCallback<ListItem> timesheetListener = new NoOpListUpdateCallback<>()
    {
        @Override
        public void onInserted(int index, String key, ListItem item)
        {
            view.updateValue(userStore.getGlobalUserKey(), "timesheetChanged");
        }

        @Override
        public void onChanged(int index, String key, ListItem item, Object value)
        {
            // Only these two change values are forwarded; any other change is ignored.
            if (value == "activeTimesheetChanged" || value == "durationMinutesChanged")
                view.updateValue(userStore.getGlobalUserKey(), "timesheetChanged");
        }

        @Override
        public void onRemoved(int index, String key, ListItem item)
        {
            view.updateValue(userStore.getGlobalUserKey(), "timesheetChanged");
        }
    };

    public UserTimesheetController(AppSettings appSettings,
                                   UserTimesheetList view,
                                   User user,
                                   DatabasePaths database,
                                   String userKey,
                                   UserData userData,
                                   Date startDate,
                                   Date endDate)
    {
        this.view = view;
        this.userStore = new UserListItem(appSettings, user.getTeamDataEncryptor(), userKey, userData);
        // The list covers the given date range for this user key and starts listening as soon as
        // it is built.
        this.timesheets = new TimesheetList(database, user, userKey, startDate, endDate, false);

        this.timesheets.addReadyListener(itemChangedListener);
        this.timesheets.addItemListener(timesheetListener);
    }

    public void stopListening()
    {
        // The same listener instances registered in the constructor are removed here.
        this.timesheets.removeReadyListener(itemChangedListener);
        this.timesheets.removeItemListener(timesheetListener);
    }

    public TimesheetList getTimesheets()
    {
        return timesheets;
    }

    public String getUserKey()
    {
        return userStore.getGlobalUserKey();
    }

    public UserListItem getUserStore()
    {
        return userStore;
    }

    public void updateUserData(UserData userData)
    {
        // No view update is sent here; the new data shows up only when the view next refreshes.
        this.userStore.setUserData(userData);
    }
}
