/*
 * Single-method contract taking a MainActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.MainActivity;

public interface MainActivityInjector {
    public void injectMainActivity(MainActivity mainActivity);
}
