/*
 * Single-method contract taking a TeamLogoCreateActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.TeamLogoCreateActivity;

public interface TeamLogoCreateInjector {
    void injectTeamLogoCreateActivity(TeamLogoCreateActivity teamLogoActivity);
}
