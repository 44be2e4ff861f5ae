package subscription.state

import subscription.discount.DiscountSource

/**
 * What SubscriptionPresenter publishes: the team's plan and its state, what the user may be
 * offered, and the prices of the pro plans.
 */
data class SubscriptionStatus(
    val subscriptionType: SubscribedType,
    val subscriptionStatus: SubscribedStatus,
    val isProUser: Boolean,
    val isTrialAvailable: Boolean,
    val isActiveTrialSupportAgent: Boolean,
    val isNewUser: Boolean,
    val endDate: String?,
    val daysLeft: Int,
    val discount: DiscountSource,
)
