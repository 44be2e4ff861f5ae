/*
 * Single-method contract taking a SubscriptionPaywallActivity instance to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.SubscriptionPaywallActivity;

public interface SubscriptionPaywallInjector {
    void injectSubscriptionPaywallActivity(SubscriptionPaywallActivity subscriptionPaywallActivity);
}
