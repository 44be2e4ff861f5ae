/*
 * Declares one operation that supplies dependencies to a TextInputDialogFragment.
 */
package app.dialog;

public interface TextInputDialogInjector {
  void inject(TextInputDialogFragment fragment);
}
