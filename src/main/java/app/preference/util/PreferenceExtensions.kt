/*
 * Extension helpers for AndroidX preference trees: one attaches a click callback to every leaf,
 * one adds or removes a preference by key presence, and one fills empty edit-text summaries with a
 * fallback. Both walkers recurse depth-first through non-empty groups.
 */
package app.preference.util

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

fun Preference.forEachPreference(callback: (Preference) -> Boolean) {
    if (this is PreferenceGroup && preferenceCount > 0) {
        for (i in 0 until preferenceCount) {
            getPreference(i).forEachPreference(callback)
        }
    } else {
        // An empty group also lands here and gets the callback, because the group branch requires
        // preferenceCount > 0.
        setOnPreferenceClickListener(callback)
    }
}

fun PreferenceGroup.setPreferenceVisible(
    preference: Preference,
    visible: Boolean,
) {
    // Presence is judged by key, so another preference sharing that key counts as already added.
    val isPreferenceAdded = findPreference<Preference?>(preference.key) != null
    if (visible && !isPreferenceAdded) {
        addPreference(preference)
    } else if (!visible && isPreferenceAdded) {
        removePreference(preference)
    }
}

fun Preference.applySummaryFallback(summaryFallback: String) {
    when {
        this is PreferenceGroup && preferenceCount > 0 ->
            for (i in 0 until preferenceCount) {
                getPreference(i).applySummaryFallback(summaryFallback)
            }

        // Disabled edit-text preferences keep their existing summary.
        this is EditTextPreference && isEnabled -> {
            val text = text
            summary = if (text.isNullOrEmpty()) summaryFallback else text
        }
    }
}
