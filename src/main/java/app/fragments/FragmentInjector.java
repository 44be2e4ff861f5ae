package app.fragments;

/**
 * HiltFragmentBase casts the object from generatedComponent() to this type on attach.
 */
public interface FragmentInjector {
    void injectFragment(SubscriptionFragment fragment);
}
