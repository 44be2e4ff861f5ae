/*
 * Timesheet summary for the preview header: load and visibility flags, plus nullable preformatted
 * text.
 */
package app.post.viewdata

data class ProjectTimesheetViewData(
    val isLoaded: Boolean,
    val isVisible: Boolean,
    val totalTime: String?,
    val clockedInMemberCount: String?
)
