/*
 * Immutable snapshot of one project's preview: details, the current user's permissions, paging
 * flags for the post list, pending deletions, timesheet total and member counts.
 */
package app.posts

import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.phonechange.UserResult
import duration.Duration

/**
 * pendingDeletePostKey holds the key of a post awaiting deletion, or null when there is none.
 */
data class ProjectPreviewResult(
    val projectName: String?,
    val currentUser: UserResult,
    val isArchived: Boolean,
    val canCreateAndEditDocuments: Boolean,
    val hasMorePostsAtBottom: Boolean,
    val isLoadingPostsAtBottom: Boolean,
    val pendingDeletePostKey: String?,
    val isDeleteProjectPending: Boolean,
    val status: ProjectStatus?,
    val canEditProject: Boolean,
    val description: String?,
    val location: AddressLocationData?,
    val timesheetTotalIsLoaded: Boolean,
    val userHasAccessToTimesheetTotal: Boolean,
    val timesheetTotal: Duration?,
    val clientName: String?,
    val clientKey: String?,
    val membersCount: Int,
    val clockedInMemberCount: Int,
    val posts: List<PostListItemResult>
)
