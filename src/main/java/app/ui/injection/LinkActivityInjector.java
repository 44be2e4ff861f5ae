/*
 * Single-method contract taking a LinkActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.LinkActivity;

public interface LinkActivityInjector {
    void injectLinkActivity(LinkActivity linkActivity);
}
