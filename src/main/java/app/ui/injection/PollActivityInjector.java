/*
 * Single-method contract taking a PollActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.PollActivity;

public interface PollActivityInjector {
    void injectPollActivity(PollActivity pollActivity);
}
