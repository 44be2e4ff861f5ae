/*
 * Payroll section state in which every field but the title is nullable; the last closed period
 * appears both as a raw ISO string and as a labeled local-format value.
 */
package app.teamprofile.viewdata

import app.model3.LabeledValueViewData

data class TeamProfilePayrollViewData(
  val sectionTitle: String,
  val schedule: LabeledValueViewData?,
  val lastPeriodClosedAtIso: String?,
  val lastPeriodClosedAtLocalFormat: LabeledValueViewData?,
  val monthlyEndDay: LabeledValueViewData?,
  val twiceAMonthEndDay1: LabeledValueViewData?,
  val twiceAMonthEndDay2: LabeledValueViewData?,
  val currentPeriod: LabeledValueViewData?
)
