/*
 * Declares a single hook that supplies dependencies to a PhoneNumberFragment.
 */
package app.ui.auth;

public interface PhoneNumberInjectable {

    void injectInto(PhoneNumberFragment fragment);
}
