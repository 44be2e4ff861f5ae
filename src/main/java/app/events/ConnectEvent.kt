package app.events

/**
 * A purchase that OrdersController.syncPurchaseInputs stored and that still waits for its
 * acknowledgement; isCreated tells whether the sync created a new order for it.
 */
data class ConnectEvent(
    val isCreated: Boolean,
    val purchaseToken: String,
)
