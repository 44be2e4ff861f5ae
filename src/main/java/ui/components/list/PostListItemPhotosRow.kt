/*
 * Shows a row of post photos and reports each visible photo's attachment key once the set of
 * visible keys changes. The keys are derived from the visible list, and an effect keyed on them
 * sends every key to the visibility callback. Each photo gets a width share and an aspect ratio
 * from its orientation. The full photo list and the open and delete callbacks are passed unchanged
 * to each photo box.
 */
package ui.components.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.photo.PostPhotoSelection
import app.post.viewdata.PostAttachmentPhotoViewData
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn

@Composable
fun PostListItemPhotosRow(
    modifier: Modifier = Modifier,
    visiblePhotos: List<PostAttachmentPhotoViewData>,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPostPhotoVisible: (attachmentKey: String) -> Unit,
    onPostPhotoDelete: (attachmentKey: String) -> Unit,
    onPostPhotoOpen: (selection: PostPhotoSelection) -> Unit
) {
    // An empty visible list draws nothing and reports no keys.
    if (visiblePhotos.isNotEmpty()) {
        val attachmentKeys = remember(visiblePhotos) { visiblePhotos.map { it.attachmentKey }}
        // The effect restarts only when the key list differs by equality, so recompositions with
        // the same photos do not report again; a changed list reports all its keys, not just new
        // ones.
        LaunchedEffect(attachmentKeys) {
            attachmentKeys.forEach { visibleKey ->
                onPostPhotoVisible(visibleKey)
            }
        }
        Row(modifier.fillMaxWidth()) {
            visiblePhotos.forEach { photo: PostAttachmentPhotoViewData ->
                val weightNum = if (photo.isPortrait) 1f else 1.5f
                // The same number is the weight and the width-to-height ratio: portrait is square
                // (1) and landscape is 1.5. A portrait beside a landscape splits the width 1:1.5,
                // that is 40% and 60%; fill = false lets the size caps make a box narrower than
                // its share.
                PostListItemPhotoBox(
                    modifier = Modifier
                        .widthIn(max = 600.dp)
                        .heightIn(max = 500.dp)
                        .weight(weightNum, fill = false)
                        .aspectRatio(weightNum),
                    photo = photo,
                    allPhotos = allPhotos,
                    onPostPhotoOpen = onPostPhotoOpen,
                    onPostPhotoDelete = onPostPhotoDelete,
                    content = null
                )
            }
        }
    }
}
