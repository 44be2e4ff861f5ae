/*
 * Holds one client screen's key, title, state, actions and sections.
 */
package app.viewdata.client

data class ClientViewData(
    val clientKey: String,
    val title: String,
    val state: ClientStateViewData,
    val actions: ClientActionsViewData,
    val sections: ClientSectionsViewData
)
