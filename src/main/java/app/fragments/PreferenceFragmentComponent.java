package app.fragments;

/**
 * HiltPreferenceFragment casts its component to this type on attach and injects its
 * SubscriptionPreferencesFragment through it.
 */
public interface PreferenceFragmentComponent {
    void injectSubscriptionPreferencesFragment(SubscriptionPreferencesFragment fragment);
}
