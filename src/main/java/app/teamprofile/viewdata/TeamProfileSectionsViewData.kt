/*
 * Bundles the eight team profile sections into one value; none of them is nullable, so each
 * section must be built before this object can exist.
 */
package app.teamprofile.viewdata

data class TeamProfileSectionsViewData(
  val logo: TeamProfileLogoViewData,
  val info: TeamProfileInfoViewData,
  val address: TeamProfileAddressViewData,
  val internationalization: TeamProfileInternationalizationViewData,
  val payroll: TeamProfilePayrollViewData,
  val emailSignature: TeamProfileEmailSignatureSectionViewData,
  val tax: TeamProfileTaxSectionViewData,
  val deleteTeam: TeamProfileDeleteTeamViewData
)
