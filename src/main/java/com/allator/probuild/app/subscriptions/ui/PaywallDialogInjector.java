package com.allator.probuild.app.subscriptions.ui;

/**
 * What the application component does for PaywallDialog (its Hilt base PaywallDialogBase calls it).
 */
public interface PaywallDialogInjector {
    void injectPaywallDialog(PaywallDialog dialog);
}
