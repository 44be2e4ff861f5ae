package app.dialog;

import app.database.UserSessionManager;
import app.injection.AppSettings;

public abstract class PermissionEditInjector {
  /**
   * Assigns the package-private fields directly. Both must be in place before onCreate uses them.
   */
  public static void injectUserService(PermissionEditFragment permissionEditFragment, AppSettings userService) {
    permissionEditFragment.userService = userService;
  }

  public static void injectTeamService(PermissionEditFragment permissionEditFragment, UserSessionManager teamService) {
    permissionEditFragment.teamService = teamService;
  }
}
