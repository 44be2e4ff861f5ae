/*
 * Single-method contract taking a MapActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.MapActivity;

public interface MapActivityInjector {
    public void injectMapActivity(MapActivity mapActivity);
}
