/*
 * Declares one operation that supplies dependencies to a PermissionEditFragment.
 */
package app.dialog;

public interface PermissionEditInjectable {
  void inject(PermissionEditFragment fragment);
}
