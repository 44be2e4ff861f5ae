package app.events

/**
 * The answer of OrdersController.checkBillingAvailability: a trial of trialDays was stored.
 */
data class DisconnectEvent(
    val isStarted: Boolean,
    val trialDays: Int,
)
