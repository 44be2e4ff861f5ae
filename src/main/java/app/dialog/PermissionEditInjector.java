/*
 * Static setters write the settings and user session fields of a PermissionEditFragment; both must
 * be set before its onCreate, which reads them.
 */
package app.dialog;

import app.database.UserSessionManager;
import app.injection.AppSettings;

public abstract class PermissionEditInjector {
  public static void injectSettings(PermissionEditFragment permissionEditFragment, AppSettings settings) {
    permissionEditFragment.settings = settings;
  }

  public static void injectUsers(PermissionEditFragment permissionEditFragment, UserSessionManager users) {
    permissionEditFragment.users = users;
  }
}
