package app.viewdata.client

/**
 * Everything one client view shows, keyed by clientKey.
 */
data class ClientViewData(
    val clientKey: String,
    val title: String,
    val status: OrderType,
    val actions: ClientActionsViewData,
    val sections: ClientSectionsViewData
)
