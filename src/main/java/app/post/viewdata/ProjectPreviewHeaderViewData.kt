/*
 * Immutable display values for a project preview's header. Most fields are nullable, but the name,
 * status dropdown and timesheet data are always required.
 */
package app.post.viewdata

import app.model3.ColorViewData
import app.model3.DropdownViewData

/**
 * Member counts arrive as preformatted strings, not numbers.
 */
data class ProjectPreviewHeaderViewData(
    val projectArchivedText: String?,
    val projectName: String,
    val projectStatus: DropdownViewData,
    val projectClockedInMemberCount: String?,
    val projectStatusColor: ColorViewData?,
    val projectDescription: String?,
    val projectLocation: ReadonlyLocationViewData?,
    val memberCount: String?,
    val client: ProjectPreviewClientViewData?,
    val timesheets: ProjectTimesheetViewData,
    val editInfoButton: String?
)
