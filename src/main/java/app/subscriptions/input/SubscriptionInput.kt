package app.subscriptions.input

/**
 * The trial that OrdersController asks CollectionSync.subscribe to store, by its length in days.
 */
data class SubscriptionInput(
    val totalTrialDays: Int,
)
