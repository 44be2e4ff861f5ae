/*
 * Logo section state with alt text and a placeholder; the file and both button texts are nullable.
 */
package app.teamprofile.viewdata

import app.model3.FileViewData

data class TeamProfileLogoViewData(
  val sectionTitle: String,
  val file: FileViewData?,
  val logoAltDescription: String,
  val placeholder: String,
  val changeLogoButtonText: String?,
  val removeLogoButtonText: String?
)
