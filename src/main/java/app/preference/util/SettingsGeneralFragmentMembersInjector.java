/*
 * Static setters that each assign one dependency straight to its own field of a
 * SettingsGeneralFragment: app settings, bare storage, file store and user sessions. Each call
 * replaces the current value, and a null argument is stored as it is. Since each setter touches a
 * separate field, the calls can run in any order.
 */
package app.preference.util;

import app.database.UserSessionManager;
import app.devicestorage.FileStore;
import app.injection.AppSettings;

import com.allator.probuild.app.settings.ui.SettingsGeneralFragment;
import com.allator.probuild.barestorage.BareStorageManager;

public abstract class SettingsGeneralFragmentMembersInjector {
  public static void injectAppSettings(SettingsGeneralFragment instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectFragmentBareStorage(SettingsGeneralFragment instance, BareStorageManager bareStorage) {
    instance.bareStorage = bareStorage;
  }

  public static void injectFileStore(SettingsGeneralFragment instance, FileStore fileStore) {
    instance.fileStore = fileStore;
  }

  public static void injectUsers(SettingsGeneralFragment instance, UserSessionManager users) {
    instance.users = users;
  }
}
