package com.allator.probuild.app.team.ui;

/**
 * What the application component does for TeamProfileEditFragment when its base attaches it.
 */
public interface TeamProfileEditFragmentInjector {
    void injectTeamProfileEditFragment(TeamProfileEditFragment fragment);
}
