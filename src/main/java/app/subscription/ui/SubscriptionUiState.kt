package app.subscription.ui

/** One order row of the subscription screen's history, as SubscriptionUiMapper builds it. */
data class SubscriptionUiState(
    val productTitle: String,
    val startDate: String?,
    val startTime: String?,
    val productLabel: String,
    val productPlatform: String,
    val productPrice: String?,
    val columnDetail: String,
    val columnLabel: String,
    val trialLabel: String?,
    val stateLabel: String,
    val isActive: Boolean,
    val isRenewing: Boolean,
    val hasTrial: Boolean,
)
