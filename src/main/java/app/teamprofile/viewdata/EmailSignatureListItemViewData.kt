/*
 * One email signature row in a list, with previews of its subject and body.
 */
package app.teamprofile.viewdata

data class EmailSignatureListItemViewData(
  val title: String,
  val emailSignatureType: String,
  val subjectPreview: String,
  val bodyPreview: String
)
