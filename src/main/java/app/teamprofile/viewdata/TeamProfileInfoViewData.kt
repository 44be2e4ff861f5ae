/*
 * Team profile info section: a title plus name, email, phone and extra-detail text fields.
 */
package app.teamprofile.viewdata

import app.model3.TextFieldViewData

data class TeamProfileInfoViewData(
  val sectionTitle: String,
  val name: TextFieldViewData,
  val email: TextFieldViewData,
  val phoneNumber: TextFieldViewData,
  val extraDetails: TextFieldViewData
)
