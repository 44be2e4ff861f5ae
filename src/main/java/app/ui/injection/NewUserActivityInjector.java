/*
 * Single-method contract taking a NewUserActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.NewUserActivity;

public interface NewUserActivityInjector {
    void injectNewUserActivity(NewUserActivity newUserActivity);
}
