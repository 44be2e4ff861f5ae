package app.ui.injection;

/**
 * Adds the timesheet panel's button calls (overview, clock in, clock out, timesheet list) to
 * ProjectInjector.
 */
public interface ProjectPanelInjector extends ProjectInjector {
    public void onOverviewClicked();
    public void onClockInClicked();
    public void onClockOutClicked();

    public void onTimesheetListClicked();
}
