/*
 * Single-method contract whose handleBackPressed returns a boolean result.
 */
package app.ui.injection;

public interface BooleanProvider {
    boolean handleBackPressed();
}
