/*
 * Single-method contract taking a DateRangePagerActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.DateRangePagerActivity;

public interface ViewInjector {
    void injectDateRangePagerActivity(DateRangePagerActivity dateRangePagerActivity);
}
