/*
 * Component contract with one method that injects the members of a MoreMenuFragment.
 */
package app.fragments;

public interface SettingsFragmentInjector {
    void injectSettingsFragment(MoreMenuFragment profileFragment);
}
