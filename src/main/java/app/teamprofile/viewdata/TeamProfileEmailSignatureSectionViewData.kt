/*
 * Email signature entry in the team profile, with a section title, a title and a subtitle.
 */
package app.teamprofile.viewdata

data class TeamProfileEmailSignatureSectionViewData(
  val sectionTitle: String,
  val title: String,
  val subtitle: String
)
