/*
 * Declares the injection entry point for a UserTimesheetFragment's @Inject fields.
 */
package app.fragments;

public interface UserTimesheetComponent {
  void inject(UserTimesheetFragment injectionTarget);
}
