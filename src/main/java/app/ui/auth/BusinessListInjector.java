/*
 * Single-method contract for supplying a BusinessListFragment's dependencies.
 */
package app.ui.auth;

public interface BusinessListInjector {

    void injectInto(BusinessListFragment fragment);
}
