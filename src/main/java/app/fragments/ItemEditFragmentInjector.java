/*
 * Component contract for injecting an ItemEditFragment's members through one method.
 */
package app.fragments;

public interface ItemEditFragmentInjector {
    void injectItemEditFragment(ItemEditFragment fragment);
}
