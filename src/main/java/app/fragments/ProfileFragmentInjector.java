/*
 * Contract that HiltSettingsFragmentBase casts its generated component to, in order to inject a
 * TimesheetListFragment.
 */
package app.fragments;

public interface ProfileFragmentInjector {
    void injectTimesheetListFragment(TimesheetListFragment fragment);
}
