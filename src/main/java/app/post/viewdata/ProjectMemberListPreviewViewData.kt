package app.post.viewdata

import app.model3.ListSelectionViewData

/**
 * Member sections for preview; editButtonText is nullable, sections is not.
 */
data class ProjectMemberListPreviewViewData(
    val title: String,
    val editButtonText: String?,
    val sections: List<ListSelectionViewData>
)
