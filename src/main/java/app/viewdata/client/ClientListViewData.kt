/*
 * Client list screen state with items, search, header and button labels; isEmpty is a separate
 * flag beside the nullable empty data.
 */
package app.viewdata.client

import app.model3.EmptyViewData

data class ClientListViewData(
  val isEmpty: Boolean,
  val isCreateAllowed: Boolean,
  val title: String,
  val items: List<ClientListItemViewData>,
  val empty: EmptyViewData?,
  val searchQuery: String,
  val searchHint: String,
  val createButtonText: String,
  val header: ClientListHeaderViewData,
  val exportButtonText: String?,
)
