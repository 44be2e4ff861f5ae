/*
 * Pages the user's active-timesheets node and creates one TimesheetItemWatcher per child, each of
 * which loads its own timesheet and location. Insertions, changes, removals and readiness are all
 * funnelled into notifyListener, which hands the first item to a single SessionListener once the
 * collection is ready. Readiness needs both the base array and every child watcher to be loaded,
 * and once reached it stays latched.
 */
package app.timesheet.periods;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.ListUpdateCallback;
import app.listeners.ReadyListener;

/*
    References the active timesheets of the current user.
 */

public class TimesheetCollection extends FirebasePagingArray<TimesheetItemWatcher>
{
    private SessionListener listener;
    /**
     * Latches to true once, so isReady stops rechecking the children after the first success.
     */
    private boolean loaded;

    private final DatabasePaths dataSource;
    /**
     * Fields hold the listeners so that close can remove the same instances.
     */
    private final ReadyListener changeListener = () -> notifyListener();

    private final ListUpdateCallback<TimesheetItemWatcher> timesheetObserver = new ListUpdateCallback<>()
    {
        @Override
        public void onInserted(int index, String key, TimesheetItemWatcher item)
        {
            notifyListener();
        }

        @Override
        public void onChanged(int index, String key, TimesheetItemWatcher item, Object value)
        {
            notifyListener();
        }

        // Moves are not forwarded; only insertions, changes and removals reach the listener.
        @Override
        public void onMoved(int fromIndex, int toIndex, String key, TimesheetItemWatcher item)
        {
        }

        @Override
        public void onRemoved(int index, String key, TimesheetItemWatcher item)
        {
            notifyListener();
        }
    };

    public TimesheetCollection(DatabasePaths dataSource)
    {
        super(
            dataSource.publicUserActiveTimesheets(dataSource.userKey()).ref(),
            true,
            TimesheetItemWatcher.class);

        this.dataSource = dataSource;

        addReadyListener(changeListener);
        addItemListener(timesheetObserver);
    }

    private void notifyListener()
    {
        // Nothing is sent until the collection is ready, so the listener never sees a partly
        // loaded session.
        if (listener != null && isReady())
            listener.onSessionChanged(getCurrent());
    }

    @Override
    protected Object mergeValue(String key, Object val, Object snapshot)
    {
        // Keeps the existing watcher, so later snapshots for a key do not replace it or its
        // database listeners.
        return val;
    }

    @Override
    public boolean isReady()
    {
        if (!loaded)
        {
            if (!super.isReady())
                return false;

            // The base class may be "ready", but the children may not...
            for (int i = 0; i < getCount(); i++)
                if (!getItem(i).isLoaded())
                    return false;

            // After this point, items added later are not checked for being loaded.
            loaded = true;
        }

        return true;
    }

    @Override
    public void close()
    {
        // Listeners are detached after the base close and the listener is cleared, so no session
        // events follow.
        super.close();

        this.removeReadyListener(changeListener);
        this.removeItemListener(timesheetObserver);

        listener = null;
    }

    @Override
    protected TimesheetItemWatcher createValue(String name, Object snapshot)
    {
        // The watcher is given dataSource.userKey() as its team key and the child name as its own
        // key.
        return new TimesheetItemWatcher(this, dataSource, dataSource.userKey(), name);
    }

    @Override
    protected void releaseValue(String key, Object value)
    {
        disposeItem(key, (TimesheetItemWatcher) value);
    }

    protected void disposeItem(String key, TimesheetItemWatcher value)
    {
        // Each released watcher detaches its two database listeners.
        value.stopListening();
    }

    public TimesheetItemWatcher getCurrent()
    {
        // The first item counts as current; the result is null while not ready or empty.
        return (!isReady() || getCount() <= 0) ? null : getItem(0);
    }

    public boolean hasLocation()
    {
        TimesheetItemWatcher current = getCurrent();
        // True only when the current item is loaded and holds a timesheet.
        if (current == null || !current.isLoaded())
            return false;

        return current.getTimesheet() != null;
    }

    public void setListener(SessionListener listener)
    {
        this.listener = listener;
    }
}
