/*
 * Single-method contract for supplying a ProgressVerifyFragment's dependencies.
 */
package app.ui.auth;

public interface ProgressVerifyInjector {

    void injectInto(ProgressVerifyFragment fragment);
}
