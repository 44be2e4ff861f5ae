/*
 * Locale, currency and time zone section; each value is nullable, so any of them may be absent.
 */
package app.teamprofile.viewdata

import app.model3.LabeledValueViewData

data class TeamProfileInternationalizationViewData(
  val sectionTitle: String,
  val locale: LabeledValueViewData?,
  val currency: LabeledValueViewData?,
  val timeZone: LabeledValueViewData?
)
