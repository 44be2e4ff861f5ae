package com.allator.probuild.app.team.ui;

/**
 * What the application component does for TeamListFragment when its base attaches it.
 */
public interface TeamListFragmentInjector {
    void injectTeamListFragment(TeamListFragment fragment);
}
