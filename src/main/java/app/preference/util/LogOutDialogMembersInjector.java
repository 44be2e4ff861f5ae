/*
 * Injects a dialog dependency by assigning the given UserSessionManager straight to the dialog's
 * users field, replacing any earlier value.
 */
package app.preference.util;

import app.database.UserSessionManager;

import com.allator.probuild.app.settings.ui.LogOutDialog;

public abstract class LogOutDialogMembersInjector {
  public static void injectDialogDependency(LogOutDialog instance, UserSessionManager user) {
    instance.users = user;
  }
}
