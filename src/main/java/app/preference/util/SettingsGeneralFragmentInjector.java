/*
 * HiltPreferenceFragment calls this entry point once per instance, on first attach, to fill a
 * SettingsGeneralFragment.
 */
package app.preference.util;

import com.allator.probuild.app.settings.ui.SettingsGeneralFragment;

public interface SettingsGeneralFragmentInjector {
  public void inject(SettingsGeneralFragment fragment);
}
