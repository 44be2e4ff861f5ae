/*
 * Single-method contract taking an UpdateCheckActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.UpdateCheckActivity;

public interface ActivityInjector {
    public void injectUpdateCheckActivity(UpdateCheckActivity updateCheckActivity);
}
