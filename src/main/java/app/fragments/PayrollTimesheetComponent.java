/*
 * Declares the injection entry point for a PayrollTimesheetFragment's @Inject fields.
 */
package app.fragments;

public interface PayrollTimesheetComponent {
  void inject(PayrollTimesheetFragment injectionTarget);
}
