/*
 * Pairs a title and optional edit button text with user sections.
 */
package app.post.viewdata

import app.user.viewdata.UserListSectionViewData

data class ProjectMemberListPreviewViewData(
    val title: String,
    val editButtonText: String?,
    val sections: List<UserListSectionViewData>
)
