package app.post.viewdata

import app.model3.DialogViewData
import app.model3.EmptyViewData
import app.model3.MainActionViewData

/**
 * The three dialogs are independent nullable fields.
 */
data class ProjectPreviewViewData(
    val title: String,
    val mainAction: MainActionViewData,
    val header: ProjectPreviewHeaderViewData,
    val create: ProjectPreviewCreateViewData,
    val posts: List<PostListItemViewData>,
    val hasMoreAtBottom: Boolean,
    val isLoadingAtBottom: Boolean,
    val empty: EmptyViewData?,
    val deletePostDialog: DialogViewData?,
    val deleteProjectDialog: DialogViewData?,
    val postDownloadProgressDialog: PostProgressDialogViewData?
)
