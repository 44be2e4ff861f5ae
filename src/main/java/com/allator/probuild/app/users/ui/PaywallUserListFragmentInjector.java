package com.allator.probuild.app.users.ui;

/**
 * What the application component does for PaywallUserListFragment (its Hilt base BaseFragment calls it).
 */
public interface PaywallUserListFragmentInjector {
    void injectPaywallUserListFragment(PaywallUserListFragment fragment);
}
