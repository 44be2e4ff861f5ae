/*
 * Bundles an avatar, the writeSomething text and post actions together.
 */
package app.post.viewdata

import app.model3.AvatarViewData

data class ProjectPreviewCreateViewData(
    val avatar: AvatarViewData,
    val writeSomething: String,
    val actions: PostActionsViewData
)
