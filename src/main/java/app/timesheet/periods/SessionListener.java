/*
 * Callback that receives the current active timesheet watcher whenever the session changes.
 */
package app.timesheet.periods;

public interface SessionListener
{
    void onSessionChanged(TimesheetItemWatcher current);
}
