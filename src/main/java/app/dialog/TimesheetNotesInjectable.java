/*
 * Declares one operation that supplies dependencies to a TimesheetNotesDialogFragment.
 */
package app.dialog;

public interface TimesheetNotesInjectable {
  void inject(TimesheetNotesDialogFragment fragment);
}
