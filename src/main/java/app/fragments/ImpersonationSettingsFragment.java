/*
 * Shows a preference screen with a phone-number text entry and a serverLocal switch, and writes
 * each edit to the injected AppSettings. onCreatePreferences loads the screen and fills both
 * entries from the stored values. onPreferenceChange sends each edit by key to the matching
 * setter, then refreshes the shown text or switch through updatePreferenceSummary.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.allator.probuild.R;
import com.allator.probuild.app.util.NullSafeUtils;

import javax.inject.Inject;

import app.injection.AppSettings;

public class ImpersonationSettingsFragment extends CommentsController {

	@Inject AppSettings userSettings;

	public static ImpersonationSettingsFragment newInstance() {
		ImpersonationSettingsFragment fragment = new ImpersonationSettingsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * For a text preference, sets the text and uses the no-data string as the summary when value
	 * is null or empty. A switch is on only when value equals "true", so null turns it off. Other
	 * preference types are left as they are.
	 */
	private void updatePreferenceSummary(final Preference preference, String value) {
		if(preference instanceof EditTextPreference) {
			EditTextPreference editTextPreference = (EditTextPreference)preference;
			editTextPreference.setText(value);
			editTextPreference.setSummary(!TextUtils.isEmpty(value) ? value : getString(R.string.editText_NoData));
		}
		if(preference instanceof SwitchPreferenceCompat) {
			SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)preference;
			switchPreference.setChecked(NullSafeUtils.equalsNullable(value, "true"));
		}
	}

	@Override
	public boolean onPreferenceClick(@NonNull Preference preference) { return false; }

	@Override
	public boolean onPreferenceChange(@NonNull Preference preference, @Nullable Object newValue) {

		// The new value is trimmed, but null stays null, so setImpersonationPhoneNumber can
		// receive null.
		String newData = newValue != null ? newValue.toString().trim() : null;

		switch (preference.getKey()) {
			case "impersonationPhoneNumber":
				userSettings.setImpersonationPhoneNumber(newData);
				updatePreferenceSummary(preference, newData);
				return true;
			case "serverLocal":
				userSettings.setServerLocal(NullSafeUtils.equalsNullable(newData, "true"));
				updatePreferenceSummary(preference, newData);
				return true;
			// Returning false for any other key rejects the change, so that preference keeps its
			// old value.
			default:
				return false;
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.test_preferences, rootKey);

		updatePreferenceSummary(findPreference("impersonationPhoneNumber"), userSettings.getImpersonationPhoneNumber());
		// The boolean becomes "true" or "false", which the switch branch of
		// updatePreferenceSummary compares against "true".
		updatePreferenceSummary(findPreference("serverLocal"), String.valueOf(userSettings.isServerLocal()));

		setAllEnabled(isFeatureEnabled());
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showProgress(false);
	}
}
