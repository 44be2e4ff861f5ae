package com.allator.probuild.app.team.ui;

/**
 * What the application component does for TeamProfilePreviewFragment when its base attaches it.
 */
public interface TeamProfilePreviewFragmentInjector {
    void injectTeamProfilePreviewFragment(TeamProfilePreviewFragment fragment);
}
