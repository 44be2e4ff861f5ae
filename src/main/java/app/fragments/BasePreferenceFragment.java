/*
 * Base for preference screens that makes the fragment itself the click or change listener of its
 * preferences and lays a progress overlay over the list. bindPreferenceListeners walks a
 * preference tree and attaches listeners by preference type, and unbindPreferenceListeners clears
 * the same ones. updatePreferenceBinding adds a preference to a group or removes it, and keeps its
 * listeners in step. onCreateView must run before showProgress, because it creates the progress
 * layout that wraps the list.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.allator.probuild.app.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

/**
 * Concrete subclasses implement onPreferenceChange and onPreferenceClick, which receive every
 * event bound below.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    //<editor-fold desc="Fields">
    private ProgressBarLayout progressBar;
    //</editor-fold>

    // Registers this fragment as listener on the preference, or on each child of a group
    protected void bindPreferenceListeners(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;

            // A non-empty group recurses into each child and gets no listener itself; an empty
            // group gets a click listener, so it acts as a clickable entry.
            if (group.getPreferenceCount() > 0) {
                for (int i = 0; i < group.getPreferenceCount(); i++) {
                    bindPreferenceListeners(group.getPreference(i));
                }
            } else {
                preference.setOnPreferenceClickListener(this);
            }
        } else if (preference instanceof SwitchPreferenceCompat ||
                preference instanceof ListPreference) {
            // Switch and list preferences only report changes; preferences of any other plain type
            // get no listener at all.
            preference.setOnPreferenceChangeListener(this);
        } else if (preference instanceof EditTextPreference) {
            preference.setOnPreferenceChangeListener(this);

            // Immediately set the summary
            if (preference.isPersistent()) {
                final String text = ((EditTextPreference) preference).getText();
                preference.setSummary(TextUtils.isEmpty(text)
                        ? getString(R.string.text_empty)
                        : text);
            }
        }
    }

    protected void updatePreferenceBinding(PreferenceGroup parent, Preference preference, boolean showPreference) {
        // Presence is judged by key, so the call does nothing when the preference should show and
        // is already added, or should hide and is already absent.
        final boolean alreadyExists = parent.findPreference(preference.getKey()) != null;
        if (showPreference && !alreadyExists) {
            parent.addPreference(preference);
            bindPreferenceListeners(preference);
        } else if (!showPreference && alreadyExists) {
            parent.removePreference(preference);
            unbindPreferenceListeners(preference);
        }
    }

    protected void showProgress(boolean show) {
        progressBar.setProgressVisible(show);
    }

    protected void unbindPreferenceListeners(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;

            // Clears exactly the listeners that bindPreferenceListeners set, but leaves the
            // summary already written for text preferences.
            if (group.getPreferenceCount() > 0) {
                for (int i = 0; i < group.getPreferenceCount(); i++) {
                    unbindPreferenceListeners(group.getPreference(i));
                }
            } else {
                preference.setOnPreferenceClickListener(null);
            }
        } else if (preference instanceof SwitchPreferenceCompat ||
                preference instanceof ListPreference) {
            preference.setOnPreferenceChangeListener(null);
        } else if (preference instanceof EditTextPreference) {
            preference.setOnPreferenceChangeListener(null);
        }
    }

    //<editor-fold desc="Fragment Methods">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list view from super becomes a child of the progress layout, which is returned in
        // its place; container must be non-null here because its context builds the layout.
        progressBar = new ProgressBarLayout(container.getContext());
        progressBar.addView(view);
        return progressBar;
    }
    //</editor-fold>
}
