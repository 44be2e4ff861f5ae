package app.posts

import app.common.Threshold

/**
 * One project row of [ProjectListResult], as ArchiveActionMapper reads it. The unread count is a
 * [Threshold], so a capped count can be shown as "n+".
 */
data class ProjectListItemResult(
    val projectKey: String,
    val projectName: String,
    val projectDescription: String?,
    val lastModifiedAt: String?,
    val clientName: String?,
    val clockedInUserCount: Int,
    val memberCount: Int,
    val status: ProjectStatus?,
    val unreadPostCount: Threshold,
    val canEditProject: Boolean,
    val isArchived: Boolean,
)
