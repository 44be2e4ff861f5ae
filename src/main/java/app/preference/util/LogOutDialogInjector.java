/*
 * An injection entry point that fills the dependencies of a LogOutDialog instance.
 */
package app.preference.util;

import com.allator.probuild.app.settings.ui.LogOutDialog;

public interface LogOutDialogInjector {
  public void inject(LogOutDialog fragment);
}
