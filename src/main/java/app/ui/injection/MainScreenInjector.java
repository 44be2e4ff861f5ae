package app.ui.injection;

/**
 * Adds the timesheet header's clock-in/clock-out, project and action calls to BundleInjector.
 */
public interface MainScreenInjector extends BundleInjector {
    void onShowClockInLocation();
    void onEditClockInDate();
    void onEditClockInTime();
    void onShowClockOutLocation();
    void onEditClockOutDate();
    void onEditClockOutTime();
    void onClockOut();
    void onSelectProject();
}
