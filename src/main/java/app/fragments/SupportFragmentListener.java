/*
 * Declares one callback method that receives a SupportFragment instance.
 */
package app.fragments;

public interface SupportFragmentListener {

    void injectSupportFragment(SupportFragment fragment);

}
