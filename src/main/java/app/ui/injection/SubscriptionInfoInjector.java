/*
 * Single-method contract taking a SubscriptionInfoActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.SubscriptionInfoActivity;

public interface SubscriptionInfoInjector {
    void injectSubscriptionInfoActivity(SubscriptionInfoActivity subscriptionInfoActivity);
}
