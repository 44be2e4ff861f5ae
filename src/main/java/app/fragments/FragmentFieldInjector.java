/*
 * Static setters that copy each supplied dependency into the matching field of a ChatFragment, one
 * method for each of its four injected fields.
 */
package app.fragments;

import android.app.Application;

import app.injection.AppSettings;
import app.database.UserSessionManager;
import com.allator.probuild.barestorage.BareStorageManager;

public abstract class FragmentFieldInjector {
  public static void injectApplication(ChatFragment injectionTarget,
      Application application) {
    injectionTarget.application = application;
  }

  public static void injectRepository(ChatFragment injectionTarget, AppSettings repository) {
    injectionTarget.repository = repository;
  }

  public static void injectSessionRepository(ChatFragment injectionTarget,
      UserSessionManager sessionRepository) {
    injectionTarget.sessionRepository = sessionRepository;
  }

  public static void injectStorageRepository(ChatFragment injectionTarget,
      BareStorageManager storageRepository) {
    injectionTarget.storageRepository = storageRepository;
  }
}
