/*
 * Describes one project row as values ready for display. The member, unread and clocked-in counts
 * arrive as strings, and so does the last modification time. The status text comes paired with its
 * color, and several parts are nullable.
 */
package app.post.viewdata

import app.model3.ColorViewData
import app.model3.MenuViewData
import app.model3.TextWithFallbackData

data class ProjectListItemViewData(
    val projectKey: String,
    val projectName: String,
    val projectDescription: String?,
    val lastModifiedAtIso: String?,
    val clientName: TextWithFallbackData?,
    val projectMembersCount: String,
    val unreadPostCount: String?,
    val archivedText: String?,
    val status: String,
    val statusColor: ColorViewData,
    val clockedInMemberCount: String?,
    val archiveButtonText: String?,
    val unarchiveButtonText: String?,
    val menu: MenuViewData?
)
