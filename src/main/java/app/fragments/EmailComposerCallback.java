package app.fragments;

import com.allator.probuild.app.ui.fragments.EmailComposerFragment;

/**
 * The host is given an EmailComposerFragment through injectEmailComposerFragment.
 */
public interface EmailComposerCallback {
	void injectEmailComposerFragment(EmailComposerFragment f);
}
