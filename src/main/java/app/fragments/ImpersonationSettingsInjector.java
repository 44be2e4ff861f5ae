package app.fragments;

/**
 * Single inject entry point that takes the ImpersonationSettingsFragment to populate.
 */
public interface ImpersonationSettingsInjector {
    void injectImpersonationSettingsFragment(ImpersonationSettingsFragment fragment);
}
