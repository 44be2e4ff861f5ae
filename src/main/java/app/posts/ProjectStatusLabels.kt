package app.posts

import app.contract.LocalizedStrings
import app.model3.ColorViewData

/**
 * The localized name of a project status, as the project list and its status filter show it.
 */
fun ProjectStatus.toLabel(locale: LocalizedStrings): String = when (this) {
    ProjectStatus.LEAD -> locale.statusLeadText()
    ProjectStatus.IN_PROGRESS -> locale.statusInProgressText()
    ProjectStatus.COMPLETE -> locale.statusCompleteText()
    ProjectStatus.PAID -> locale.statusPaidText()
}

/**
 * The color a project row shows for its status.
 */
fun ProjectStatus.toColor(): ColorViewData = when (this) {
    ProjectStatus.LEAD -> ColorViewData.amber
    ProjectStatus.IN_PROGRESS -> ColorViewData.blue
    ProjectStatus.COMPLETE -> ColorViewData.green
    ProjectStatus.PAID -> ColorViewData.gray
}
