/*
 * Pairs a placeholder's symbol with the text shown for it in the signature editor.
 */
package app.teamprofile.viewdata

data class EmailSignaturePlaceholdersViewData(
  val symbol: String,
  val display: String
)
