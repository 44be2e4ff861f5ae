/*
 * Bundles the list screen's permission flags, search query, business name and client rows.
 */
package app.clientlist

data class ClientListResult(
    val canExport: Boolean,
    val canCreateAndEditClients: Boolean,
    val searchQuery: String,
    val businessName: String,
    val items: List<ClientListItemResult>
)
