/*
 * Sets the session repository of a TextInputDialogFragment, which its onCreate reads.
 */
package app.dialog;

import app.database.UserSessionManager;

public abstract class TextInputDialogFieldInjector {
  public static void injectRepository(TextInputDialogFragment fragment, UserSessionManager repository) {
    fragment.repository = repository;
  }
}
