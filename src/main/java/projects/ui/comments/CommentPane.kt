package projects.ui.comments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.post.viewdata.PostCommentViewData
import compose2.Avatar
import ui.components.core.PlatformImage
import ui.components.core.PlatformOverflowMenu

/**
 * One comment of a post's detail: its author's avatar and name, when it was written, its text and
 * photo, and its menu (the remove action) when it has one.
 */
@Composable
fun CommentPane(
    viewData: PostCommentViewData,
    onRemoveComment: (commentKey: String) -> Unit,
    onUserPreviewOpen: (userId: String) -> Unit,
    onPhotoSelected: () -> Unit
) {
    val openUser = { onUserPreviewOpen(viewData.createdBy.userId) }
    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
        Avatar(avatar = viewData.createdBy.avatar, size = 36.dp, onClick = openUser)
        Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
            Text(text = viewData.createdBy.name, modifier = Modifier.clickable(onClick = openUser))
            Text(text = viewData.createdAtFormatted, style = MaterialTheme.typography.bodySmall)
            viewData.message?.let { Text(text = it, modifier = Modifier.padding(top = 4.dp)) }
            viewData.photo?.let { photo ->
                Box(modifier = Modifier.padding(top = 4.dp).size(160.dp).clickable(onClick = onPhotoSelected)) {
                    PlatformImage(viewData = photo, contentScale = ContentScale.Crop, contentDescription = "")
                }
            }
        }
        viewData.menu?.let { menu ->
            PlatformOverflowMenu(viewData = menu, onActionSelected = { onRemoveComment(viewData.commentKey) })
        }
    }
}
