package com.allator.probuild.app.team.ui;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the discard dialog: it has no injected fields, so it only extends DialogFragment.
 */
public abstract class TeamProfileDiscardDialogBase extends DialogFragment {
}
