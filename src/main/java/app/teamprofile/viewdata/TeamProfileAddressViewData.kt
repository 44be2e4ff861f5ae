/*
 * Address section of the team profile: a title plus one text field for each part of the address.
 */
package app.teamprofile.viewdata

import app.model3.TextFieldViewData

data class TeamProfileAddressViewData(
  val sectionTitle: String,
  val address: TextFieldViewData,
  val city: TextFieldViewData,
  val province: TextFieldViewData,
  val postalCode: TextFieldViewData
)
