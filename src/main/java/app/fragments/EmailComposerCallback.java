package app.fragments;

import com.allator.probuild.app.ui.fragments.EmailComposerFragment;

/**
 * The host is given an EmailComposerFragment through attachComposer.
 */
public interface EmailComposerCallback {
	void attachComposer(EmailComposerFragment f);
}
