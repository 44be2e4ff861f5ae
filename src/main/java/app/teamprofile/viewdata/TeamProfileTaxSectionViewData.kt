/*
 * Tax section state: a title and one text field for the rate.
 */
package app.teamprofile.viewdata

import app.model3.TextFieldViewData

data class TeamProfileTaxSectionViewData(
  val sectionTitle: String,
  val rate: TextFieldViewData
)
