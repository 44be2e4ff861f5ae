/*
 * Email signature list state: a loaded flag, a title and the rows.
 */
package app.teamprofile.viewdata

data class EmailSignatureListViewData(
  val isLoaded: Boolean,
  val title: String,
  val items: List<EmailSignatureListItemViewData>
)
